/*
 * Shows one pack item at full size, with the actions that fit its destination. Wallpapers arrive
 * as a JSON extra and are downloaded off the main thread; they can then be set as the wallpaper or
 * copied to a document the user picks. Other items are looked up in the repository and shown from
 * assets, and built-in widgets are rendered live and offered for pinning. One background worker
 * runs every fetch, wallpaper write and copy, and each posts its result back with runOnUiThread.
 * The busy flag and remoteFile gate the wallpaper actions so that a load and a set don't overlap,
 * and set and download wait for a loaded image.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.RemoteMedia;
import com.miretro.iconpack.data.WallpaperRepository;
import com.miretro.iconpack.ui.AssetImages;
import com.miretro.iconpack.widgets.BasicWidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class DetailActivity extends ScreenActivity {
    /**
     * Request code for the create-document picker; onActivityResult ignores any other code.
     */
    private static final int SAVE = 20;
    /**
     * Having a single thread means fetches, wallpaper writes and file copies run one after
     * another. onDestroy shuts the worker down.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Destination destination; private JSONObject item; private ImageView preview;
    /**
     * remoteFile is non-null only after a preview has loaded. busy is true while a preview load or
     * a wallpaper set is running.
     */
    private TextView status, retry, apply, save; private File remoteFile; private boolean busy;

    private void chooseWallpaperTarget(){
        if(remoteFile==null||busy)return;
        final WallpaperManager wallpaper=WallpaperManager.getInstance(this);
        // Stops before offering choices when the device reports wallpapers unsupported (API 23+)
        // or the user isn't allowed to change them (API 24+).
        if((Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!wallpaper.isWallpaperSupported())||
                (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N&&!wallpaper.isSetWallpaperAllowed())){
            feedback("Wallpaper changes aren't supported on this device.");return;
        }
        // Separate home and lock targets need API 24. Older devices get a single entry, which
        // always maps to the system wallpaper.
        String[] choices=Build.VERSION.SDK_INT>=Build.VERSION_CODES.N
                ?new String[]{"Home screen","Lock screen","Home and lock screens"}
                :new String[]{"Set wallpaper"};
        new AlertDialog.Builder(this).setTitle("Set wallpaper").setItems(choices,(dialog,which)->{
            // Map the chosen entry to the wallpaper target flags
            final int target=Build.VERSION.SDK_INT>=Build.VERSION_CODES.N
                    ?(which==0?WallpaperManager.FLAG_SYSTEM:which==1?WallpaperManager.FLAG_LOCK:
                    (WallpaperManager.FLAG_SYSTEM|WallpaperManager.FLAG_LOCK))
                    :WallpaperManager.FLAG_SYSTEM;
            // busy is set and the buttons are disabled before the job is queued, so a second tap
            // can't queue another set.
            busy=true;updateActions(false);status.setText("Setting wallpaper…");
            worker.execute(()->{boolean ok=false;
                // The image is obtained again through RemoteMedia.fetch by its URL rather than
                // read from remoteFile. Any exception, including a failed fetch, leaves ok false.
                try(InputStream input=new FileInputStream(
                        RemoteMedia.fetch(getApplicationContext(),item.optString("imageUrl")))){
                    // A null crop hint applies the whole image, true allows the system to back it
                    // up, and target picks home, lock or both.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)wallpaper.setStream(input,null,true,target);
                    else wallpaper.setStream(input);ok=true;
                }catch(Exception ignored){}
                boolean result=ok;
                // Skips the update once the activity is destroyed, since its views are no longer
                // shown.
                runOnUiThread(()->{if(isDestroyed())return;busy=false;updateActions(true);
                    status.setText(result?"Wallpaper set":"Couldn't set wallpaper. Please try again.");});
            });
        }).setNegativeButton("Cancel",null).show();
    }

    @Override protected void onCreate(Bundle saved){
        super.onCreate(saved); destination=destination(Destination.ICONS);
        if(destination==Destination.WALLPAPERS){
            // A missing or malformed remote_item extra throws inside the try and leaves item null,
            // which the empty state below handles.
            try{String json=getIntent().getStringExtra("remote_item");
                item=WallpaperRepository.normalize(new JSONObject(json));}catch(Exception ignored){item=null;}
        } else item=repository.find(destination,getIntent().getStringExtra("item_id"));
        shell(item==null?"Preview unavailable":PackRepository.title(item),repository.name());
        // Returning here leaves status, retry, apply and save null. Nothing that uses them runs in
        // this case.
        LinearLayout body=scrolling(); if(item==null){ui.add(body,ui.empty("Content unavailable","Return to the collection and select an item.",null),0);return;}
        LinearLayout frame=ui.panel(false); preview=new ImageView(this); preview.setContentDescription(PackRepository.title(item));
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Icons get a 200dp frame; everything else gets 300dp.
        frame.addView(preview,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ui.dp(destination==Destination.ICONS?200:300))); ui.add(body,frame,0);
        status=ui.muted("",12); ui.add(body,status,12);
        // optString yields an empty string for absent keys, so each optional line appears only
        // when the pack supplies text.
        if(!item.optString("status").isEmpty())ui.add(body,ui.eyebrow(item.optString("status")),8);
        if(!item.optString("description").isEmpty())ui.add(body,ui.text(item.optString("description"),14,false),10);
        if(!item.optString("category").isEmpty())ui.add(body,ui.eyebrow(item.optString("category")),8);
        if(destination==Destination.WALLPAPERS){
            if(!item.optString("author").isEmpty())ui.add(body,ui.muted("By "+item.optString("author"),12),7);
            if(!item.optString("updatedAt").isEmpty())ui.add(body,ui.muted("Updated "+item.optString("updatedAt"),11),5);
            retry=ui.action("RETRY PREVIEW →",false,this::loadRemote); ui.add(body,retry,5);
            apply=ui.action("SET WALLPAPER",true,this::chooseWallpaperTarget); apply.setTag("wallpaper_apply");
            ui.add(body,apply,12);
            save=ui.action("DOWNLOAD →",false,this::saveImage); save.setTag("wallpaper_download");
            // Download is shown unless wallpaperOptions exists with allowDownload set to false.
            // The button is still built either way, so updateActions can toggle it.
            if(repository.pack.optJSONObject("wallpaperOptions")==null
                    ||repository.pack.optJSONObject("wallpaperOptions").optBoolean("allowDownload",true))
                ui.add(body,save,3);
            loadRemote();
        } else {
            AssetImages.load(this,preview,item.optString("image"),1024);
            status.setText(AssetImages.dimensions(this,item.optString("image")));
            if(destination==Destination.ICONS){
                ui.add(body,ui.muted("Part of "+repository.name()+". Launcher coverage has not been verified.",12),8);
                ui.add(body,ui.action("APPLY THIS PACK →",false,()->Navigator.open(this,Destination.APPLY)),10);
            } else if(destination==Destination.WIDGETS){
                String integration=item.optString("integrationState");
                // Only BUILT_IN widgets swap the static image for the real RemoteViews, inflated
                // into the frame at 120dp, and get a pin action. Other states just explain in the
                // status line why the preview is static.
                if("BUILT_IN".equals(integration)){
                    String type=item.optString("type"); frame.removeAllViews();
                    RemoteViews views=BasicWidgetProvider.views(this,type);
                    frame.addView(views.apply(this,frame),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ui.dp(120)));
                    status.setText("Functional Android widget · "+type);
                    TextView add=ui.action("ADD TO HOME SCREEN →",true,()->{
                        AppWidgetManager manager=AppWidgetManager.getInstance(this);
                        // Pinning needs API 26 and launcher support, and the same RemoteViews
                        // serve as the pin preview. If the request is refused, or pinning is
                        // unavailable, the user gets instructions for adding the widget by hand.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&manager.isRequestPinAppWidgetSupported()){
                            Bundle extras=new Bundle();
                            extras.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW,views);
                            if(!manager.requestPinAppWidget(new ComponentName(this,
                                    BasicWidgetProvider.provider(type)),extras,null))
                                feedback("Open your launcher's Widgets picker to add this widget.");
                        }else feedback("Long-press your launcher Home screen, choose Widgets, then "+repository.name()+".");
                    });
                    add.setTag("widget_pin");
                    ui.add(body,add,12);
                }
                else status.setText("WEATHER_UNCONFIGURED".equals(integration)?"Preview only · weather source not configured":
                        "FUNCTIONAL_PAYLOAD_PRESENT".equals(integration)?"Static preview · supplied payload not integrated":
                        "Static preview · not an installed Android widget");
            } else { String url=item.optString("url"); if(Navigator.safeUrl(url))ui.add(body,ui.action("VIEW / GET ↗",true,()->{if(!Navigator.external(this,url))feedback("No app available to open this link.");}),16);}
        }
    }
    /**
     * Clears remoteFile first so set and download stay inert until the new file is ready. On
     * failure the retry action reappears. On success the preview shows the bitmap from
     * RemoteMedia.bitmap with 1600. The status line instead reads the file's own size through a
     * bounds-only decode, for example 3840 × 2160 px.
     */
    private void loadRemote(){ if(busy)return; busy=true;remoteFile=null;updateActions(false);status.setText("Loading full-resolution image…");retry.setVisibility(View.GONE);
        worker.execute(()->{File file=null;Bitmap result=null;try{file=RemoteMedia.fetch(getApplicationContext(),item.optString("imageUrl"));result=RemoteMedia.bitmap(file,1600);}catch(Exception ignored){} Bitmap bitmap=result;File fetched=file;runOnUiThread(()->{if(isFinishing()||isDestroyed())return;busy=false; if(bitmap==null){status.setText("Couldn't load the wallpaper. Check your connection and retry.");retry.setVisibility(View.VISIBLE);} else {remoteFile=fetched;preview.setImageBitmap(bitmap);BitmapFactory.Options o=new BitmapFactory.Options();o.inJustDecodeBounds=true;BitmapFactory.decodeFile(fetched.getAbsolutePath(),o);status.setText(o.outWidth+" × "+o.outHeight+" px");updateActions(true);}});});
    }
    /**
     * Takes the MIME type from a bounds-only decode, falling back to image/png, and maps it to an
     * extension: image/jpeg gives .jpg, image/webp gives .webp and anything else gives .png. The
     * suggested name keeps letters, digits, spaces, underscores and hyphens and replaces every
     * other character with an underscore, so a JPEG titled Night/Sky: 2 becomes Night_Sky_ 2.jpg.
     * The copy itself happens in onActivityResult.
     */
    private void saveImage(){ if(remoteFile==null)return; BitmapFactory.Options o=new BitmapFactory.Options();o.inJustDecodeBounds=true;BitmapFactory.decodeFile(remoteFile.getAbsolutePath(),o); String mime=o.outMimeType==null?"image/png":o.outMimeType; String extension=mime.equals("image/jpeg")?".jpg":mime.equals("image/webp")?".webp":".png"; String name=item.optString("title","wallpaper").replaceAll("[^\\p{L}\\p{N} _-]","_")+extension; try{startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mime).putExtra(Intent.EXTRA_TITLE,name),SAVE);}catch(ActivityNotFoundException e){feedback("No file picker available on this device.");}}
    /**
     * save and apply exist only on the wallpaper layout, hence the null checks. Disabled buttons
     * are dimmed to 45% opacity.
     */
    private void updateActions(boolean enabled){for(TextView action:new TextView[]{save,apply})if(action!=null){action.setEnabled(enabled);action.setAlpha(enabled?1f:.45f);} }
    /**
     * Acts only on a successful SAVE result that carries a target URI. The worker fetches the
     * image by URL again and streams it in 16 KB chunks into the chosen document, opened with mode
     * w. A null output stream counts as a failure, and the outcome is reported only while the
     * activity is alive.
     */
    @Override protected void onActivityResult(int code,int result,Intent data){super.onActivityResult(code,result,data); if(code!=SAVE||result!=RESULT_OK||data==null||data.getData()==null)return; Uri destinationUri=data.getData();String url=item.optString("imageUrl"); worker.execute(()->{boolean ok=false;try{File source=RemoteMedia.fetch(getApplicationContext(),url);try(InputStream in=new FileInputStream(source);OutputStream out=getContentResolver().openOutputStream(destinationUri,"w")){if(out==null)throw new IOException();byte[]bytes=new byte[16384];int n;while((n=in.read(bytes))!=-1)out.write(bytes,0,n);ok=true;}}catch(Exception ignored){}boolean outcome=ok;runOnUiThread(()->{if(!isDestroyed())feedback(outcome?"Wallpaper saved":"Couldn't save the wallpaper. Try again.");});});}
    /**
     * shutdownNow drops queued jobs and tries to interrupt the running one. Callbacks that are
     * already posted check isDestroyed.
     */
    @Override protected void onDestroy(){worker.shutdownNow();super.onDestroy();}
}
