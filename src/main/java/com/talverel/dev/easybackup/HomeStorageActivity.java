/*
 * Shows a storage home screen with one card for internal storage and one for a removable memory
 * card, each labelled with used and total size, and opens the file manager when a card is tapped.
 * onCreate detects the card through the app's external files directories, stores a storage root in
 * AppHelper.STORAGE_LOCATION, and has GET_All_Size fill static byte counts that the labels format
 * with Size_Converter. Card taps and the back key set OnClick and then go through an optional
 * AdMob interstitial, and BackScreen acts on OnClick either at once or when that ad closes.
 * onResume loads a Facebook native ad and the next interstitial unless the REMOVE_ADS flag is set,
 * asking EEA users for consent first.
 */
package com.talverel.dev.easybackup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talverel.dev.easybackup.filemanager.FileManagerMainActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeStorageActivity extends AppCompatActivity {

    /**
     * Byte counts written by GET_All_Size and read here through the class name; being static, they
     * keep the last measured values across instances. Each used value is total minus the blocks
     * available to apps.
     */
    static long UsedInternalMemory, FreeInternalMemory, TotalInternalMemory,
            TotalSdcardMemory, FreeSdcardMemory, UsedSdcardMemory,
            TotalOsMemory, FreeOsMemory, UsedOsMemory;

    CardView card_view_int, card_view_ext;
    static File extStore;
    boolean sdcard_Aval;
    TextView int_st_size_txt, ext_st_size_txt;
    /**
     * Navigation target for BackScreen: 0 leaves this screen, while 1 and 2 open the file manager
     * after an internal or card tap. It must be set before ShowInterstitialAd, because BackScreen
     * may run immediately or only when the ad closes.
     */
    int OnClick;

    //FACEBOOK
    //Fb Ad
    NativeAd nativeAd;
    LinearLayout fb_adView;
    LinearLayout fb_ad_layout;
    LayoutInflater fb_inflater;
    @Nullable
    private AdChoicesView adChoicesView;
    LinearLayout adChoicesContainer;

    //ADMOB
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    /**
     * Set to the resumed instance in onResume and handed to the consent process as its activity.
     */
    public static Activity storage_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_home);

        // A VM policy built with no detections and no penalties replaces whatever process-wide VM
        // checks were active before this call.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        card_view_int = (CardView) findViewById(R.id.card_view_int);
        card_view_ext = (CardView) findViewById(R.id.card_view_ext);
        int_st_size_txt = (TextView) findViewById(R.id.int_st_size_txt);
        ext_st_size_txt = (TextView) findViewById(R.id.ext_st_size_txt);

        extStore = Environment.getExternalStorageDirectory();

        // Non-null only when a second external files directory exists; the checks below also treat
        // the string "null" as absent.
        String SDCardPath = isRemovableSDCardAvailable();

        // Both branches keep the card visible; without a card, its label says so and a tap on it
        // produces a toast.
        if (SDCardPath == null || SDCardPath.isEmpty() || SDCardPath.equals("null")) {
            card_view_ext.setVisibility(View.VISIBLE);
            sdcard_Aval = false;
            AppHelper.STORAGE_LOCATION = Environment.getExternalStorageDirectory().getPath();
        } else {
            card_view_ext.setVisibility(View.VISIBLE);
            sdcard_Aval = true;
            // The array is empty when no card root passes the name filters; primary shared storage
            // is used then, as without a card.
            String[] cardRoots = getExternalStorageDirectories();
            AppHelper.STORAGE_LOCATION = cardRoots.length > 0 ? cardRoots[0] : Environment.getExternalStorageDirectory().getPath();

        }


        // Must run before the labels below are set, since they read the static fields it fills;
        // with no card, the card fields are not written.
        GET_All_Size(sdcard_Aval);


        if (SDCardPath == null || SDCardPath.isEmpty() || SDCardPath.equals("null")) {
            card_view_ext.setVisibility(View.VISIBLE);
            sdcard_Aval = false;
            int_st_size_txt.setText(Size_Converter(HomeStorageActivity.UsedInternalMemory) + "/" + Size_Converter(HomeStorageActivity.TotalInternalMemory));
            ext_st_size_txt.setText("Memory card not inserted.");
        } else {
            card_view_ext.setVisibility(View.VISIBLE);
            sdcard_Aval = true;
            int_st_size_txt.setText(Size_Converter(HomeStorageActivity.UsedInternalMemory) + "/" + Size_Converter(HomeStorageActivity.TotalInternalMemory));
            ext_st_size_txt.setText(Size_Converter(HomeStorageActivity.UsedSdcardMemory) + "/" + Size_Converter(HomeStorageActivity.TotalSdcardMemory));

        }


        card_view_int.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the permission request, so the value is in place by the time the
                // file manager opens.
                AppHelper.Internal_Click = 0;

                // The listener goes on whether or not the permissions were granted, because the
                // report is never read; when a rationale is due, the request simply continues to
                // the system dialog.
                Dexter.withActivity(HomeStorageActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        OnClick = 1;
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                            // If an interstitial is ready, it is shown and navigation waits for
                            // onAdClosed; otherwise BackScreen opens the file manager at once.
                            // LoadAd then starts a fresh interstitial for the next time.
                            ShowInterstitialAd();
                            LoadAd();
                        } else {
                            BackScreen();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

            }
        });


        card_view_ext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.Internal_Click = 1;
                Dexter.withActivity(HomeStorageActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The card is checked again at tap time, so a card removed after onCreate
                        // gets a toast instead of navigation.
                        String SDCardPath = isRemovableSDCardAvailable();

                        if (SDCardPath == null || SDCardPath.isEmpty() || SDCardPath.equals("null")) {
                            JVRClass.ShowErrorToast(HomeStorageActivity.this, "Memory card not inserted!");
                        } else {
                            OnClick = 2;
                            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                ShowInterstitialAd();
                                LoadAd();
                            } else {
                                BackScreen();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

            }
        });

    }

    /**
     * Returns the absolute path of the app's second external files directory, or null when there
     * is none or the API level is below KitKat. The result comes only from getExternalFilesDirs:
     * every pass of the loop tests the same condition, so the map's size only sets the number of
     * passes, and the last pass decides.
     */
    public String isRemovableSDCardAvailable() {

        String extFilePath = null;
        String secondaryStore = System.getenv("SECONDARY_STORAGE");

        String externalStorageDocomo = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        String externalSdcardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String externalSdStorage = System.getenv("EXTERNAL_SD_STORAGE");
        String externalStorage = System.getenv("EXTERNAL_STORAGE");

        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(0, secondaryStore);
        map.put(1, externalStorageDocomo);
        map.put(2, externalSdcardStorage);
        map.put(3, externalSdStorage);
        map.put(4, externalStorage);

        File externals[] = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externals = this.getExternalFilesDirs(null);
        }

        // The second external files dir, if any, lies on the removable card
        for (int i = 0, size = map.size(); i < size; i++) {
            if (((externals != null) && (externals.length > 1) && (externals[1] != null))) {
                extFilePath = externals[1].getAbsolutePath();
            } else {
                extFilePath = null;
            }
        }
        return extFilePath;
    }

    /**
     * Lists root paths of card volumes, possibly none. It first asks the platform through the
     * external files directories, falls back to mount output when that finds nothing, and then
     * keeps only paths whose names look like a card volume.
     */
    public String[] getExternalStorageDirectories() {
        List<String> results = new ArrayList<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //Method 1 for KitKat & above
            File[] externalDirs = getExternalFilesDirs(null);

            for (File file : externalDirs) {
                // Cuts off the app-specific suffix, e.g. /storage/1A2B-3C4D/Android/data/pkg/files
                // becomes /storage/1A2B-3C4D.
                String path = file.getPath().split("/Android")[0];

                boolean addPath = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, only removable volumes are kept; on KitKat any mounted one
                    // is, including primary shared storage, which the name filter below then has
                    // to remove.
                    addPath = Environment.isExternalStorageRemovable(file);
                } else {
                    addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));
                }

                if (addPath) {
                    results.add(path);
                }
            }
        }

        if (results.isEmpty()) { //Method 2 for all versions
            String output = "";
            try {
                // The fallback runs a shell pipeline that lists mounts of vold block devices;
                // stderr is merged so that everything is read from one stream.
                final Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold")
                        .redirectErrorStream(true).start();
                // The process is awaited before its output is read; any exception leaves output
                // empty, so nothing is added.
                process.waitFor();
                final InputStream is = process.getInputStream();
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    output = output + new String(buffer, 0, read);
                }
                is.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            if (!output.trim().isEmpty()) {
                String devicePoints[] = output.split("\n");
                for (String voldPoint : devicePoints) {
                    // Takes the third space-separated field of each mount line as the path.
                    results.add(voldPoint.split(" ")[2]);
                }
            }
        }

        // Drop paths that don't look like a memory card
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < results.size(); i++) {
                // matches() has to cover the whole string, so the leading .* admits any prefix and
                // the path must end in two four-hex-digit groups joined by a dash:
                // /storage/1a2b-3c4d stays, /storage/emulated/0 is removed.
                if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    // i-- cancels the loop's i++, so the element that shifts into slot i is tested
                    // too.
                    results.remove(i--);
                }
            }
        } else {
            for (int i = 0; i < results.size(); i++) {
                // Before Marshmallow, a path stays only if its lowercase form contains "ext" or
                // "sdcard".
                if (!results.get(i).toLowerCase().contains("ext") && !results.get(i).toLowerCase().contains("sdcard")) {
                    results.remove(i--);
                }
            }
        }

        String[] storageDirectories = new String[results.size()];
        for (int i = 0; i < results.size(); ++i) storageDirectories[i] = results.get(i);

        return storageDirectories;
    }

    /**
     * Formats a byte count in powers of 1024 with at most one decimal and grouping separators;
     * digitGroups is the whole part of log base 1024. For 1536, log1024 ≈ 1.06 gives 1 and "1.5
     * KB"; for 1023 it gives 0 and, in an English locale, "1,023 B". Zero or a negative value
     * returns "0" with no unit and never reaches log10.
     */
    public static String Size_Converter(long value) {
        if (value <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(value) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(value / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * The NewApi lint is suppressed because the Long getters need JELLY_BEAN_MR2; the version
     * check below keeps them off older devices.
     */
    @SuppressLint("NewApi")
    private void GET_All_Size(boolean sdcard_Aval) {


        // The root directory stands for the system partition and the data directory for internal
        // storage; StatFs reports the whole filesystem that holds each path.
        final File path = Environment.getRootDirectory();
        final StatFs osStat = new StatFs(path.getPath());

        long totalOSSpace;
        long availableOSSpace;
        long totalInternalSpace;
        long availableInternalSpace;
        long totalSDCardSpace;
        long availableSDCardSpace;

        File path_int = Environment.getDataDirectory();
        StatFs stat = new StatFs(path_int.getPath());
        StatFs sdCard = null;

        if (sdcard_Aval) {
            // The card is measured through the app's own directory on it, which StatFs resolves to
            // the card's filesystem.
            String SDCardPath = isRemovableSDCardAvailable();

            File path_ext = new File(SDCardPath);
            sdCard = new StatFs(path_ext.getPath());
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int OSblockCount = osStat.getBlockCount();
            int OSblockSize = osStat.getBlockSize();
            int OSavailableBlocks = osStat.getAvailableBlocks();

            // The int count is widened to long before multiplying: 2,000,000 blocks of 4096 bytes
            // make 8,192,000,000, which would overflow an int past 2,147,483,647.
            totalOSSpace = (long) OSblockCount * OSblockSize;
            availableOSSpace = (long) OSavailableBlocks * OSblockSize;

            HomeStorageActivity.TotalOsMemory = totalOSSpace;
            HomeStorageActivity.FreeOsMemory = availableOSSpace;
            // Available blocks are those usable by apps, so blocks reserved for the system count
            // as used here.
            HomeStorageActivity.UsedOsMemory = totalOSSpace - availableOSSpace;


            int blockCount = stat.getBlockCount();
            int blockSize = stat.getBlockSize();
            int availableBlocks = stat.getAvailableBlocks();

            totalInternalSpace = (long) blockCount * blockSize;
            availableInternalSpace = (long) availableBlocks * blockSize;

            HomeStorageActivity.TotalInternalMemory = totalInternalSpace;
            HomeStorageActivity.FreeInternalMemory = availableInternalSpace;
            HomeStorageActivity.UsedInternalMemory = totalInternalSpace - availableInternalSpace;

            if (sdcard_Aval) {
                int SDCblockCount = sdCard.getBlockCount();
                int SDCblockSize = sdCard.getBlockSize();
                int SDCavailableBlocks = sdCard.getAvailableBlocks();

                totalSDCardSpace = (long) SDCblockCount * SDCblockSize;
                availableSDCardSpace = (long) SDCavailableBlocks * SDCblockSize;

                HomeStorageActivity.TotalSdcardMemory = totalSDCardSpace;
                HomeStorageActivity.FreeSdcardMemory = availableSDCardSpace;
                HomeStorageActivity.UsedSdcardMemory = totalSDCardSpace - availableSDCardSpace;
            }


        } else {


            totalOSSpace = osStat.getBlockCountLong() * osStat.getBlockSizeLong();
            availableOSSpace = osStat.getAvailableBlocksLong() * osStat.getBlockSizeLong();

            HomeStorageActivity.TotalOsMemory = totalOSSpace;
            HomeStorageActivity.FreeOsMemory = availableOSSpace;
            HomeStorageActivity.UsedOsMemory = totalOSSpace - availableOSSpace;


            totalInternalSpace = stat.getBlockCountLong() * stat.getBlockSizeLong();
            availableInternalSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

            HomeStorageActivity.TotalInternalMemory = totalInternalSpace;
            HomeStorageActivity.FreeInternalMemory = availableInternalSpace;
            HomeStorageActivity.UsedInternalMemory = totalInternalSpace - availableInternalSpace;

            if (sdcard_Aval) {
                totalSDCardSpace = sdCard.getBlockCountLong() * sdCard.getBlockSizeLong();
                availableSDCardSpace = sdCard.getAvailableBlocksLong() * sdCard.getBlockSizeLong();

                HomeStorageActivity.TotalSdcardMemory = totalSDCardSpace;
                HomeStorageActivity.FreeSdcardMemory = availableSDCardSpace;
                HomeStorageActivity.UsedSdcardMemory = totalSDCardSpace - availableSDCardSpace;
            }


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so both ads are requested again each time.
        storage_activity = this;
        AdMobConsent();
    }

    /**
     * Ads load only when REMOVE_ADS is unset and the device is online; an EEA user without stored
     * consent gets the consent process instead. Both the offline case and REMOVE_ADS hide the ad
     * area.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (JVRClass.isOnline(HomeStorageActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        // continue and load ads
                        LoadFBNativeAd();
                        LoadAd();
                    } else {
                        // Ask for consent before loading ads
                        JVRClass.DoConsentProcess(HomeStorageActivity.this, storage_activity);
                    }
                } else {
                    LoadFBNativeAd();
                    LoadAd();
                }
            } else {
                //No internet connection, no Ads!!!!
                fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
                fb_ad_layout.setVisibility(View.GONE);
            }
        } else {
            fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
            fb_ad_layout.setVisibility(View.GONE);
        }
    }

    private void LoadFBNativeAd() {
        // Each load starts with a hidden, emptied ad area holding a freshly inflated ad unit;
        // onAdLoaded later makes it visible and fills it.
        fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.GONE);
        fb_ad_layout.removeAllViews();

        fb_inflater = getLayoutInflater();
        fb_adView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_ad_unit, fb_ad_layout, false);
        fb_ad_layout.addView(fb_adView);
        // The previous ad is released before it is replaced; callbacks from it fail the identity
        // checks below.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        nativeAd  = new  NativeAd(HomeStorageActivity.this, JVRHelper.fb_native_id);
        nativeAd. setAdListener( new NativeAdListener () {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                if (nativeAd != ad) {
                    return;
                }
                Log.e("Home:", "Facebook Native Ad Media Download!");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load
                Log.e("Home:", "Facebook Native Ad Error!");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.e("Home:", "Facebook Native Ad Loaded!");
                fb_ad_layout.setVisibility(View.VISIBLE);


                // Recycle the native ad
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                if (fb_adView == null) {
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                // Add adChoices icon if it does not exists
                adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                if (adChoicesView == null && adChoicesContainer != null) {
                    adChoicesView = new AdChoicesView(HomeStorageActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }
                // The container is hidden after the icon is added, so the AdChoices view isn't
                // displayed.
                adChoicesContainer.setVisibility(View.GONE);

                // Setting the Text
                FBInflateAd(nativeAd, fb_adView, HomeStorageActivity.this);

                // Returning false leaves the touch unconsumed, so the view's other touch handling
                // still runs.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.getId();
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad was clicked
                Log.e("Home:", "Facebook Native Ad Click!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.e("Home:", "Facebook Native Ad Logging Impression!");
            }

        });
        // MediaCacheFlag.NONE asks for no media pre-caching as part of the load.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.NONE);


    }

    /**
     * Fills the inflated ad unit from the ad's text fields and then registers it with the SDK,
     * using only the views found under fb_adView.
     */
    public static void FBInflateAd(NativeAd nativeAd, View fb_adView, Context context) {

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = fb_adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = fb_adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = fb_adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = fb_adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = fb_adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = fb_adView.findViewById(R.id.native_ad_call_to_action);
        TextView sponsoredLabel = fb_adView.findViewById(R.id.native_ad_sponsored_label);

        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float v) {
                Log.e(this.toString(), "MediaViewEvent: Volume " + v);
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

        // Setting the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Show the Ad
        nativeAdMedia.setVisibility(View.VISIBLE);
        nativeAdSocialContext.setVisibility(View.VISIBLE);

        nativeAdTitle.setVisibility(View.VISIBLE);
        // The body text is set, but the view is GONE, so the ad shows no body.
        nativeAdBody.setVisibility(View.GONE);
        sponsoredLabel.setVisibility(View.VISIBLE);

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is in the clickable list, so it is the only view
        // registered for clicks.
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(fb_adView, nativeAdMedia, nativeAdIcon,clickableViews);

        // Tags each view with its ad component type for the SDK.
        NativeAd.NativeComponentTag.tagView(nativeAdIcon, NativeAd.NativeComponentTag.AD_ICON);
        NativeAd.NativeComponentTag.tagView(nativeAdTitle, NativeAd.NativeComponentTag.AD_TITLE);
        NativeAd.NativeComponentTag.tagView(nativeAdBody, NativeAd.NativeComponentTag.AD_BODY);
        NativeAd.NativeComponentTag.tagView(nativeAdSocialContext, NativeAd.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAd.NativeComponentTag.tagView(nativeAdCallToAction, NativeAd.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    @Override
    protected void onDestroy() {
        // Releases the last native ad, whether or not it ever loaded.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        // Cleared only if it still refers to this instance, so a newer instance that has already
        // resumed keeps its reference.
        if (storage_activity == this) {
            storage_activity = null;
        }
        super.onDestroy();
    }


    //ADMOB
    private void LoadAd() {
        // Builds a request and creates a new interstitial that replaces the field's previous one,
        // then starts loading; exceptions are printed and leave navigation to the callers' else
        // paths.
        try {
            Bundle extras = new Bundle();
            // "npa" = "1" in the AdMob adapter extras requests non-personalized ads; the bundle is
            // attached only when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            ad_mob_interstitial = new InterstitialAd(HomeStorageActivity.this);
            // set the ad unit ID
            ad_mob_interstitial.setAdUnitId(JVRHelper.ad_mob_interstitial_ad_id);
            // Load ads into Interstitial Ads
            ad_mob_interstitial.loadAd(interstitial_adRequest);

            // The listener is attached after loadAd; its onAdClosed is what resumes navigation
            // once ShowInterstitialAd has shown this ad.
            ad_mob_interstitial.setAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdLoaded() {
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Doesn't call super; leaving happens in BackScreen case 0, either directly or after an
     * interstitial closes.
     */
    public void onBackPressed() {
        OnClick = 0;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Navigation waits for onAdClosed only when a loaded ad is shown; a missing or unloaded ad
     * navigates immediately.
     */
    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {
                // if an interstitial ad is loaded, display it!
                ad_mob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        // Values other than 0, 1 and 2 do nothing.
        switch (OnClick) {
            case 0:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case 1:
                FileManagerMainScreen();
                break;
            case 2:
                FileManagerMainScreen();
                break;
        }
    }

    private void FileManagerMainScreen() {
        // This screen isn't finished, so it stays on the back stack under the file manager.
        Intent intent = new Intent(HomeStorageActivity.this, FileManagerMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
