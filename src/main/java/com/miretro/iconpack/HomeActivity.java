package com.miretro.iconpack;

import SAGUN120.SAGUN12;
import SAGUN120.hidden.Hidden0;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.miretro.iconpack.ui.HomeFeaturePanel;
import com.miretro.iconpack.ui.PackTheme;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen whose lifecycle and layout methods are native. Only the refresh runnable and its
 * handler are Java.
 */
public final class HomeActivity extends Activity {
    private PackTheme theme; private JSONObject pack; private HomeFeaturePanel widgets;
    private final Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 60,000 ms (one minute) on the main thread and keeps repeating until it
     * is removed from the handler.
     */
    private final Runnable refresh=new Runnable(){@Override public void run(){
        if(widgets!=null)widgets.refreshDevice();
        handler.postDelayed(this,60_000L);
    }};

    // Registers the native implementations of this class's methods
    static {
        SAGUN12.registerNativesForClass(0, HomeActivity.class);
        Hidden0.special_clinit_0_350(HomeActivity.class);
    }

    @Override public native void onCreate(Bundle saved);
    @Override protected native void onResume();
    @Override protected native void onPause();
    private native void navigate(Destination destination);
    private native void add(LinearLayout parent,View child,int topSpacing);
    private native LinearLayout pair(View left,View right);
    private native View divider();
    private native int dp(float value);

    private native JSONArray panelImages(Destination destination);
}
