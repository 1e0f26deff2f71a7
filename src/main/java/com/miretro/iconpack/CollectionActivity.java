package com.miretro.iconpack;

// PLACEHOLDER: to be written (issue 3).
public final class CollectionActivity extends ScreenActivity {
}
