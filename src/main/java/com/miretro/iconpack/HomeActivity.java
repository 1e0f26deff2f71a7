/*
 * Builds the home screen in code from pack/pack.json. The JSON is read once and wrapped in a
 * PackTheme that colours every view, and it is also passed to the stats, status and feature
 * panels. Destination tiles navigate through Navigator. While the activity is resumed, a
 * main-thread handler asks the feature panel to refresh its device data once a minute.
 */
package com.miretro.iconpack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.miretro.iconpack.ui.HomeFeaturePanel;
import com.miretro.iconpack.ui.PackStatsStrip;
import com.miretro.iconpack.ui.PackStatus;
import com.miretro.iconpack.ui.PackTheme;
import com.miretro.iconpack.ui.ThemedViews;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen: the pack's name, stats and status, the live widgets panel and one tile per
 * destination, two to a row.
 */
public final class HomeActivity extends Activity {
    private PackTheme theme; private JSONObject pack; private HomeFeaturePanel widgets; private ThemedViews ui;
    private final Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 60 seconds. onResume runs it at once, and onPause removes the pending
     * post, so it never runs while the activity is paused.
     */
    private final Runnable refresh=new Runnable(){@Override public void run(){
        if(widgets!=null)widgets.refreshDevice();
        handler.postDelayed(this,60_000L);
    }};

    @Override public void onCreate(Bundle saved){
        super.onCreate(saved);
        pack=PackTheme.read(this,"pack/pack.json"); theme=new PackTheme(pack);
        ui=new ThemedViews(this,theme);
        LinearLayout body=ui.column(); body.setPadding(dp(16),dp(20),dp(16),dp(24));
        add(body,ui.text(pack.optString("displayName"),28,true),0);
        if(!pack.optString("subtitle").isEmpty())add(body,ui.muted(pack.optString("subtitle"),13),4);
        add(body,new PackStatsStrip(this,theme,pack),16);
        add(body,new PackStatus(this,theme,pack),10);
        widgets=new HomeFeaturePanel(this,theme,pack); add(body,widgets,16);
        // Tiles follow the enum's declaration order, one per value.
        Destination[] destinations=Destination.values();
        View[] tiles=new View[destinations.length];
        for(int i=0;i<destinations.length;i++){Destination destination=destinations[i];
            LinearLayout tile=ui.panel(false);
            // Preview art comes from panelPreviews, keyed by the enum constant's name. A missing
            // entry passes null to ui.cue.
            add(tile,ui.cue(panelImages(destination),120,56),0);
            add(tile,divider(),10);
            add(tile,ui.text(destination.title,14,true),10);
            ui.clickable(tile,destination.title,()->navigate(destination));
            tiles[i]=tile;}
        // An odd last tile gets an empty partner so it keeps half the width.
        for(int i=0;i<tiles.length;i+=2)add(body,pair(tiles[i],i+1<tiles.length?tiles[i+1]:new View(this)),12);
        ScrollView scroll=new ScrollView(this); scroll.setBackgroundColor(theme.color("background"));
        scroll.addView(body); setContentView(scroll);
    }
    @Override protected void onResume(){super.onResume(); handler.post(refresh);}
    @Override protected void onPause(){handler.removeCallbacks(refresh); super.onPause();}
    private void navigate(Destination destination){Navigator.open(this,destination);}
    private void add(LinearLayout parent,View child,int topSpacing){
        ui.add(parent,child,topSpacing);
    }
    /**
     * Both children get weight 1 at zero width, so each takes half the row minus the 10dp gap
     * after the left one. Five destinations give rows 0-1, 2-3, and 4 with an empty view beside
     * it.
     */
    private LinearLayout pair(View left,View right){
        LinearLayout row=new LinearLayout(this); row.setBaselineAligned(false);
        LinearLayout.LayoutParams start=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        start.setMarginEnd(dp(10)); row.addView(left,start);
        row.addView(right,new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        return row;
    }
    private View divider(){View line=new View(this); line.setBackgroundColor(theme.color("border"));
        // The height is at least one pixel, so the line stays visible even where 1dp rounds to 0.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Math.max(1,dp(1)))); return line;}
    /**
     * Converts dp to pixels, rounding to the nearest: 10dp at density 2.75 is 27.5, which becomes
     * 28.
     */
    private int dp(float value){return Math.round(value*getResources().getDisplayMetrics().density);}

    private JSONArray panelImages(Destination destination){
        JSONObject previews=pack.optJSONObject("panelPreviews");
        return previews==null?null:previews.optJSONArray(destination.name());
    }
}
