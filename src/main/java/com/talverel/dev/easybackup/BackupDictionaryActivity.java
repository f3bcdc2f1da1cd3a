/*
 * Runs the dictionary backup screen, which has three cards (back up, restore, delete the backup
 * folder) and a native ad banner. onCreate makes sure the app folder exists and sets the shared
 * AppHelper paths from the "storage.location" preference before it wires the cards. A confirmed
 * backup builds an ExportTask around a reused, reset ProgressDialog;
 * checkExportTaskForIncompleteData then runs the task directly or after an incomplete-data
 * warning. A confirmed delete removes appdir/Dictionary through the recursive deleteDir. Each
 * onResume runs the consent check, which either hides the ad container or loads an ad; onAdLoaded
 * fills the inflated unit through FBInflateAd, and onDestroy releases the ad and the static
 * instance reference.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.talverel.dev.easybackup.calllog.BackupFilesListAdapter;
import com.talverel.dev.easybackup.calllog.exporter.ExportTask;
import com.talverel.dev.easybackup.calllog.exporter.Exporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate writes the static AppHelper.STANDARD_DIRNAME and AppHelper.DIR each time this screen is
 * created, so both hold the preference value read at that moment.
 */
public class BackupDictionaryActivity extends AppCompatActivity{
    
    /**
     * Holds the running instance. It is set in onCreate, cleared in onDestroy and passed to the
     * consent flow.
     */
    public static Activity  backup_dictionary_activity;
    //---------------Toolbar--------------------------------------
    Toolbar toolbar;
    /**
     * Custom title view in the toolbar layout; ToolBarSetup hides the action bar's own title so
     * only this text shows.
     */
    TextView txt_actionTitle;
    //----------------------------------------------------
    File appdir;
    /**
     * appdir is the app folder under AppHelper.STORAGE_LOCATION, named by the app_name string; the
     * delete dialog targets its "Dictionary" subfolder.
     */
    CardView card_view_backup,card_view_restore,card_view_delete_backup;
    
    /**
     * Built in onCreate from the default shared preferences and handed to setListAdapter.
     */
    public BackupFilesListAdapter listAdapter;
    //---------------Facebook Ad----------------------------------------------------------
    LinearLayout fb_ad_layout,fb_adView,adChoicesContainer;
    LayoutInflater fb_inflater;
    /**
     * The current ad; it is destroyed before a new one replaces it and again in onDestroy, and
     * onAdLoaded ignores any ad that is not this one.
     */
    NativeAd nativeAd;
    /**
     * Created on the first loaded ad and then kept, so later loads in this activity do not add a
     * second choices view to the container.
     */
    @Nullable
    private AdChoicesView adChoicesView;
    //--------------------------------------------------------------------------------
    //------------Export----------
    private Exporter.ExporterInfos exporterInfos;
    /**
     * Created lazily on the first backup and reused afterwards; checkProgressDialog resets it
     * before each task.
     */
    private ProgressDialog exportDialog;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ToolBarSetup and the findViewById calls below, or they
        // find no views.
        setContentView(R.layout.activity_dictionary_backup);
        
        backup_dictionary_activity=BackupDictionaryActivity.this;
        
        ToolBarSetup();
        
        // With STORAGE_LOCATION "/sdcard" and app_name "Easy Backup" this is "/sdcard/Easy
        // Backup"; mkdir creates only that last level and its result is not checked.
        appdir=new File(AppHelper.STORAGE_LOCATION+"/"+getString(R.string.app_name));
        if (!appdir.isDirectory()) {
            appdir.mkdir();
        }
        
        // Same folder plus "/Dictionary/", trailing slash included; it is the default when no
        // storage location is stored.
        AppHelper.STANDARD_DIRNAME =AppHelper.STORAGE_LOCATION+"/"+ getString(R.string.app_name)+"/Dictionary"+"/";
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored empty string passes getString unchanged, so the next line falls back to the
        // standard folder for both a missing and an empty value.
        String dirPath = prefs.getString("storage.location", AppHelper.STANDARD_DIRNAME);
        if (TextUtils.isEmpty(dirPath)) dirPath = AppHelper.STANDARD_DIRNAME;
        AppHelper.DIR = new File(dirPath);
        
        this.listAdapter = new BackupFilesListAdapter(this,prefs);
        setListAdapter(this.listAdapter);
        
        card_view_backup=(CardView)findViewById(R.id.card_view_backup);
        card_view_restore=(CardView)findViewById(R.id.card_view_restore);
        card_view_delete_backup=(CardView)findViewById(R.id.card_view_delete_backup);
        
        
        // Backup goes through a confirmation dialog before any export starts.
        card_view_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dictionary_Backup_Dialog();
            }
        });

        card_view_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore has its own screen; the slide-in-right animation pairs with the
                // slide-in-left used when leaving by the home button.
                Intent intent = new Intent(BackupDictionaryActivity.this, RestoreDictionaryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        // Delete also asks first, because the folder is removed recursively and cannot be
        // recovered.
        card_view_delete_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Delete_Dictionary_Backup_Dialog();
            }
        });


    }
    //----------------------------------------------------------------------------------------------------------------------------------
    private void Dictionary_Backup_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Backup")
                .content("Do you want to take a backup?")
                .positiveText("Yes")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // onAny fires for every button, so the enum name is compared to
                        // "POSITIVE"; "No" or any other action does nothing.
                        if (dialogAction.name().equals("POSITIVE")){

                            // The task is built with ids[2], the fixed third entry of the fetched
                            // infos, as the exporter it runs.
                            exporterInfos = Exporter.getExporterInfos(BackupDictionaryActivity.this);
                            // Reusing one dialog means repeated backups do not create a new
                            // ProgressDialog each time.
                            if (exportDialog == null) {
                                exportDialog = new ProgressDialog(BackupDictionaryActivity.this);
                            }
                            // The reset must come before the task is built, so a second backup
                            // starts from 0 and not from the last run's progress.
                            checkProgressDialog(exportDialog);
                            checkExportTaskForIncompleteData(new ExportTask(exportDialog, exporterInfos.ids[2]));
                        }
                    }
                })
                .show();
    }
    //----------------------------------------------------------------------------------------------------------------------------------
    private void Delete_Dictionary_Backup_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Only the positive button deletes; dismissing or "No" leaves the folder
                        // untouched.
                        if (dialogAction.name().equals("POSITIVE")){

                            // This path is fixed under appdir and does not follow the
                            // "storage.location" preference held in AppHelper.DIR.
                            File f = new File(appdir +"/Dictionary");
                            // Three outcomes: the folder is missing, it is fully deleted, or
                            // deleteDir stopped on a failure; each shows its own toast.
                            if (f.isDirectory()){
                                // Deleting directory
                                if(deleteDir(f)){
                                    AppHelper.ShowToast(BackupDictionaryActivity.this, "Backup deleted successfully..!!", 2);
                                } else {
                                    AppHelper.ShowToast(BackupDictionaryActivity.this, "Backup not deleted!", 3);
                                }
                            }else {
                                AppHelper.ShowToast(BackupDictionaryActivity.this, "Backup Folder not Found!", 4);
                            }
                        }
                    }
                }).show();
    }
    /**
     * Deletes depth-first and stops at the first failure, so a partly deleted tree can remain. For
     * Dictionary holding a.txt and sub/b.txt it deletes a.txt, then b.txt, then sub, then
     * Dictionary itself, with a.txt and sub in whatever order list() returns them. A path that
     * does not exist returns false because delete fails.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();

            // list() gives null when the folder cannot be read; dir.delete() then reports the failure.
            for (int i = 0; children != null && i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // One failed child aborts the loop at once; later siblings and the parent stay on
                // disk.
                if (!success) {
                    return false;
                }
            }
        }
        // Files reach this directly; a folder reaches it only after all its children are gone,
        // since delete refuses a non-empty folder.
        return dir.delete();
    }
    //----------------------------------------------------------------------------------------------------------------------
    public void setListAdapter(ExpandableListAdapter adapter) {
        synchronized (this) {

        }
    }
    /**
     * Sets a horizontal bar from 0 to 100 with an empty message; the export task receives this
     * same dialog.
     */
    private void checkProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setMessage("");
    }
    /**
     * Shows a warning unless the "hideincompletedatawarnings" preference is true or the exporter
     * reports no possible gaps. Because of the && order, maybeIncomplete is not called when the
     * warning is turned off. OK runs the task; Cancel, back or a tap outside dismiss the dialog
     * and the task is never run.
     */
    private void checkExportTaskForIncompleteData(final ExportTask exportTask) {
        final Exporter exporter = exportTask.getExporter();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("hideincompletedatawarnings", false) && exporter.maybeIncomplete()) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(android.R.string.dialog_alert_title);
            // The warning string is formatted with the names the exporter gives for its possibly
            // incomplete data.
            builder.setMessage(getString(R.string.warning_incompletedata_export, exporter.getIncompleteDataNames(this)));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    exportTask.execute();
                }

            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            // Cancelable, so dismissing without a button choice drops the export the same way
            // Cancel does.
            builder.setCancelable(true);
            builder.show();
        } else {
            exportTask.execute();
        }
    }
    //-----------------TOOL BAR-----------------------------------------------------------------------
    private void ToolBarSetup() {
        
        toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Dictionary Backup");
        final ActionBar ab = getSupportActionBar();
        // The default title is hidden so only txt_actionTitle shows; the home arrow is handled in
        // onOptionsItemSelected.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu; the home arrow still arrives through
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_no_option, menu);
        return true;
    }
    //-----------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Home finishes with the reverse slide; the super call still runs and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        // Any exception from super.onResume or the ad setup is caught and printed, so the screen
        // stays open when either throws.
        try {
            super.onResume();

            AdMobConsent();

        }catch (Exception e){e.printStackTrace();}
    }
    //--EU User Consent-----------------------------------------------------
    private void AdMobConsent(){
        // REMOVE_ADS true or no connection hides the container; an EEA user without stored consent
        // starts the consent process; every other case loads an ad. It runs on each resume, so
        // each resume requests a fresh ad.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (JVRClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        LoadFBNativeAd();
                    } else {
                        // Both arguments are this instance while it is alive, since onCreate set
                        // the static reference to it.
                        JVRClass.DoConsentProcess(this,backup_dictionary_activity);
                    }
                } else {
                    LoadFBNativeAd();
                }
            }else { fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout); fb_ad_layout.setVisibility(View.GONE); }
        }else { fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout); fb_ad_layout.setVisibility(View.GONE); }
    }
    //----------------------------------------------------------------------------------------------------------------------------------------
    private void LoadFBNativeAd() {
        // Instantiate a NativeAd object.

        fb_ad_layout = (LinearLayout)findViewById(R.id.ad_layout);
        // Hidden until onAdLoaded makes it visible; removeAllViews drops the unit from the
        // previous resume so units do not pile up.
        fb_ad_layout.setVisibility(View.GONE);
        fb_ad_layout.removeAllViews();
        fb_inflater = getLayoutInflater();
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly on the next line.
        fb_adView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_ad_unit, fb_ad_layout, false);
        fb_ad_layout.addView(fb_adView);

        // The previous ad is released before it is replaced.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        // The placement id comes from JVRHelper.fb_native_id; the listener must be set before
        // loadAd so no callback is missed.
        nativeAd = new NativeAd(this, JVRHelper.fb_native_id);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Only logs, and only for the current ad.
                if(nativeAd==ad){
                    // Native ad finished downloading all assets
                    Log.e("Home:", "Facebook Native Ad Media Download!");
                }

            }
            @Override
            public void onError(Ad ad, AdError adError) {

                // On error the container stays GONE from LoadFBNativeAd, so no empty ad space is
                // left.
                Log.e("Home:", "Facebook Native Ad Error!");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed

                Log.e("Home:", "Facebook Native Ad Loaded!");

                fb_ad_layout.setVisibility(View.VISIBLE);

                // Ignore ads that are not the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // fb_adView is set in LoadFBNativeAd before loadAd, so binding has a target view.
                if (fb_adView==null){
                    return;
                }

                // Unregister last ad
                nativeAd.unregisterView();

                // The choices container is looked up in the whole activity layout, which at this
                // point includes the inflated ad unit.
                adChoicesContainer = findViewById(R.id.ad_choices_container);
                if(adChoicesView==null && adChoicesContainer!=null){
                    adChoicesView = new AdChoicesView(BackupDictionaryActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }
                // The container is hidden whether or not the choices view was just created.
                adChoicesContainer.setVisibility(View.GONE);

                // Binds the ad's text into fb_adView and registers it for clicks and impressions.
                FBInflateAd(nativeAd, fb_adView,BackupDictionaryActivity.this);
                nativeAd.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            v.getId();
                        }
                        // Returning false does not consume the touch, so normal click handling
                        // still runs.
                        return false;
                    }
                });
            }
            @Override
            public void onAdClicked(Ad ad) {
                Log.e("Home:", "Facebook Native Ad Click!");
            }
            @Override
            public void onLoggingImpression(Ad ad) {

                Log.e("Home:", "Facebook Native Ad Logging Impression!");
            }
        });
        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
    }
    /**
     * Static and free of activity state: it needs only a view inflated from fb_native_ad_unit,
     * whose ids it looks up, and the loaded ad whose fields it copies.
     */
    public static void FBInflateAd(NativeAd nativeAd, View view,Context context) {
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = view.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = view.findViewById(R.id.native_ad_body);
        com.facebook.ads.MediaView nativeAdMedia = view.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
        // Every callback only logs media events; none changes the layout.
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.e(this.toString(), "MediaViewEvent: Volume " + volume);
            }
            @Override
            public void onPause(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Paused");
            }
            @Override
            public void onPlay(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Play");
            }
            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenBackground");
            }
            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenForeground");
            }
            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: ExitFullscreen");
            }
            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: EnterFullscreen");
            }
            @Override
            public void onComplete(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Completed");
            }
        });
        TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        nativeAdMedia.setVisibility(View.VISIBLE);
        nativeAdSocialContext.setVisibility(View.VISIBLE);
        nativeAdTitle.setVisibility(View.VISIBLE);
        // The body text is filled but hidden; only the title, social context, media and sponsored
        // label show.
        nativeAdBody.setVisibility(View.GONE);
        sponsoredLabel.setVisibility(View.VISIBLE);

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);

        // Register the CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                view,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        // Each text and icon view is tagged with its ad component role.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }
    @Override
    protected void onDestroy() {
        // Unregisters and destroys the last ad so its callbacks stop after the screen is gone.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        // Cleared only when it still points at this instance, so a newer instance's reference is
        // kept.
        if (backup_dictionary_activity == this) {
            backup_dictionary_activity = null;
        }
        super.onDestroy();
    }
    //--------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed(){
        // super.onBackPressed already finishes; BackScreen then sets a zero transition, so leaving
        // by back has no animation, unlike the home button's slide.
        super.onBackPressed();
        BackScreen();
    }
    
    private void BackScreen(){
        finish();
        overridePendingTransition(0, 0);
    }
}
