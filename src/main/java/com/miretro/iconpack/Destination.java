/*
 * Lists every screen with the title it shows. Navigator picks an activity from the constant, and
 * ScreenActivity.destination turns the constant's name, passed as an extra, back into the
 * constant.
 */
package com.miretro.iconpack;

/** The app's screens, each with the title that its screen and home tile show. */
public enum Destination {
    ICONS("Icons"),
    WALLPAPERS("Wallpapers"),
    WIDGETS("Widgets"),
    WATCH_FACES("Watch Faces"),
    ICON_PACKS("Icon Packs"),
    APPLY("Apply"),
    REQUEST("Request Icons"),
    UPDATES("What's New"),
    ABOUT("About / Settings");

    public final String title;

    Destination(String title) {
        this.title = title;
    }
}
