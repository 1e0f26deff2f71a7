/*
 * Robolectric tests of the basic widgets. The home feature panel must show the battery level from
 * a sticky broadcast and the time in the current 12/24-hour format. Widget detail screens must
 * show their status lines, and the clock detail screen must pin a widget when pinning is
 * supported. The Clock and Battery providers must render their layout when a widget is created.
 * Time checks accept the current or the previous minute, so crossing a minute boundary during a
 * test does not fail it.
 */
package com.miretro.iconpack.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;

import com.miretro.iconpack.DetailActivity;
import com.miretro.iconpack.HomeActivity;
import com.miretro.iconpack.R;
import com.miretro.iconpack.TestViews;
import com.miretro.iconpack.ui.HomeFeaturePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasicWidgetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Toggles pin support and creates widgets whose provider update fills the returned view.
     */
    private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));

    @Test public void homePanelShowsLiveValues() {
        battery(85);
        // Takes the first HomeFeaturePanel in the visible tree of a freshly set-up home activity.
        // get throws if none is shown.
        HomeFeaturePanel panel = (HomeFeaturePanel) TestViews.tree(Robolectric.buildActivity(HomeActivity.class)
                .setup().get().getWindow().getDecorView()).stream()
                .filter(HomeFeaturePanel.class::isInstance).findFirst().get();
        assertTrue(shows(panel, "85%") && shows(panel, "Clock") && showsTime(panel));
        // New level, 24-hour time (default 12): shown after refreshDevice.
        battery(40);
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The new level and time format are expected only after this explicit refresh.
        panel.refreshDevice();
        assertTrue(shows(panel, "40%") && showsTime(panel));
    }

    @Test public void widgetDetails() {
        View clock = detail("clock");
        assertTrue(shows(clock, "Functional Android widget · clock") && showsTime(clock));
        // With pinning supported, the pin button must leave exactly one Clock widget id. With
        // pinning off, it must instead show a toast about long-pressing the Home screen.
        manager.setRequestPinAppWidgetSupported(true);
        clock.findViewWithTag("widget_pin").performClick();
        assertTrue(AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, BasicWidgetProvider.Clock.class)).length == 1);
        manager.setRequestPinAppWidgetSupported(false);
        clock.findViewWithTag("widget_pin").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Long-press your launcher Home screen"));
        assertTrue(shows(detail("weather"), "Preview only · weather source not configured")
                && shows(detail("quote"), "Static preview · supplied payload not integrated"));
    }

    @Test public void providersPushViewsOnUpdate() {
        View clock = manager.getViewFor(manager.createWidget(BasicWidgetProvider.Clock.class, R.layout.basic_widget));
        assertTrue(shows(clock, "Clock") && showsTime(clock));
        // No battery broadcast.
        View battery = manager.getViewFor(manager.createWidget(BasicWidgetProvider.Battery.class, R.layout.basic_widget));
        // This test sends no battery broadcast, so the widget shows the "--%" placeholder.
        assertTrue(shows(battery, "Battery") && shows(battery, "--%"));
    }

    private void battery(int level) {
        // Scale 100 makes the level read directly as a percent, for example 85 shows as "85%".
        // Sticky keeps the last value available to later readers.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private View detail(String id) {
        // Opens DetailActivity on the WIDGETS destination for the given item id and returns its
        // decor view for text lookups.
        return Robolectric.buildActivity(DetailActivity.class, new Intent(context, DetailActivity.class)
                .putExtra("destination", "WIDGETS").putExtra("item_id", id)).setup().get().getWindow().getDecorView();
    }

    private boolean showsTime(View view) {
        // Follows the context's current format, so after TIME_12_24 becomes "24" the expected
        // string switches to 24-hour form.
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        long now = System.currentTimeMillis(); // or a minute ago
        // For example, if the widget rendered 10:59 and this check runs at 11:00, the
        // minute-earlier string still matches.
        return shows(view, format.format(now)) || shows(view, format.format(now - 60_000));
    }

    private static boolean shows(View view, String text) {
        return TestViews.texts(view).contains(text);
    }
}
