/*
 * Builds the About / Settings screen from the shared pack data. It shows a header with identity
 * artwork, name, subtitle and publisher, then the build's version name and code, then actions for
 * this device, then a grid of outside link tiles. Every view is added to the scrolling body during
 * onCreate, so the order on screen follows the order of the calls.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.RequestDraft;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public final class AboutActivity extends ScreenActivity {
    @Override protected void onCreate(Bundle saved){
        super.onCreate(saved); shell("About / Settings", repository.name());
        LinearLayout body=scrolling(); LinearLayout panel=ui.panel(false);
        LinearLayout head=ui.row(); LinearLayout copy=ui.column(); head.addView(ui.cue(repository.identity(),100,84));
        ui.add(copy,ui.text(repository.name(),26,true),0); ui.add(copy,ui.muted(repository.pack.optString("subtitle"),13),4); ui.add(copy,ui.eyebrow(repository.publisher()),10);
        LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1); p.setMarginStart(ui.dp(10)); head.addView(copy,p); panel.addView(head); ui.add(body,panel,0);
        LinearLayout version=ui.row();
        version.addView(ui.muted("VERSION "+BuildConfig.VERSION_NAME,12),new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        version.addView(ui.muted("BUILD "+BuildConfig.VERSION_CODE,12));
        ui.add(body,version,16);
        ui.add(body,ui.eyebrow("ON THIS DEVICE"),22);
        ui.add(body,ui.action("REQUEST ICONS →",false,()->Navigator.open(this,Destination.REQUEST)),2);
        // Clearing goes through a confirmation dialog. Only the Clear button wipes the stored
        // draft through RequestDraft and reports it; Cancel just dismisses the dialog.
        ui.add(body,ui.action("CLEAR REQUEST DRAFT",false,()->new AlertDialog.Builder(this)
                .setTitle("Clear request draft?")
                .setMessage("Remove the apps you selected on this device.")
                .setNegativeButton("Cancel",null)
                .setPositiveButton("Clear",(dialog,which)->{new RequestDraft(this).clear();feedback("Request draft cleared");}).show()),0);
        ui.add(body,ui.muted(
                "Requests stay on your device until you choose to share. Wallpapers use the pack's configured online feed.",
                12),8);
        // links is optional. A missing or empty object skips the whole CONNECT section, heading
        // included.
        JSONObject links=repository.pack.optJSONObject("links");
        if(links!=null&&links.length()>0){ ui.add(body,ui.eyebrow("CONNECT"),22); LinearLayout row=null; int count=0;
            for(Iterator<String> it=links.keys();it.hasNext();){
                // Links whose URL fails Navigator.safeUrl are skipped before count is bumped, so
                // they take no grid slot and the two-per-row pairing stays even.
                String key=it.next(); String url=links.optString(key); if(!Navigator.safeUrl(url))continue;
                // Link tiles are laid out two per row
                if(count++%2==0){row=ui.row();row.setBaselineAligned(false);ui.add(body,row,10);}
                LinearLayout tile=ui.panel(false);
                // The label comes from the JSON key, so source_code becomes SOURCE CODE ↗.
                ui.add(tile,ui.text(key.toUpperCase(Locale.ROOT).replace('_',' ')+" ↗",12,true),0);
                TextView host=ui.muted(Uri.parse(url).getHost(),10);
                host.setMaxLines(1); host.setEllipsize(TextUtils.TruncateAt.END); ui.add(tile,host,5);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                // count was already incremented, so an odd value marks the left tile of a row,
                // which gets the 8dp gap. With three safe links, tile 1 (count 1) opens a row and
                // gets the margin, and tile 2 joins that row. Tile 3 (count 3) opens a second row
                // with a margin and then receives the filler view.
                if(count%2==1)params.setMarginEnd(ui.dp(8)); row.addView(tile,params);
                ui.clickable(tile,key,()->{if(!Navigator.external(this,url))feedback("No app available to open this link.");});
            }
            // Fill the empty half of an unfinished last row
            if(count%2==1)row.addView(new View(this),new LinearLayout.LayoutParams(0,1,1));
        }
    }
}
