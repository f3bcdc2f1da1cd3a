/*
 * Runs the home screen of a backup app, where four category tiles and a navigation drawer each
 * lead to another screen, often with an interstitial ad shown first. Every route stores a
 * destination code in OnClick. It then either shows the AdMob interstitial or, when the FastSave
 * flag REMOVE_ADS is set, calls BackScreen directly. BackScreen runs either at once or from the
 * interstitial's close listener, and switches on that code to start an activity or finish. On
 * creation it picks a storage root for AppHelper.STORAGE_LOCATION, preferring a removable card
 * path from getExternalStorageDirectories, and on each resume it may reload a Facebook native ad
 * and a fresh interstitial depending on connectivity and stored consent flags.
 */
package com.talverel.dev.easybackup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talverel.dev.easybackup.filemanager.FileManagerMainActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the drawer's item listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class MainBackupActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Loaded once in onCreate and reused by all four category tiles as tap feedback.
     */
    Animation push_animation;
    Toolbar toolbar;
    TextView txt_actionTitle;
    NavigationView navigationView;
    /**
     * Passed to the document-tree picker and matched again in onActivityResult; any other request
     * code is ignored there.
     */
    int REQUEST_CODE_STORAGE_ACCESS = 0;
    /**
     * Byte counts written only by GET_All_Size; being static, they keep the last computed values
     * beyond this instance.
     */
    static long TotalInternalMemory;
    static long FreeInternalMemory;
    static long UsedInternalMemory;
    static long TotalSdcardMemory;
    static long FreeSdcardMemory;
    static long UsedSdcardMemory;

    /**
     * Figures for the volume holding Environment.getRootDirectory(), as opposed to the data
     * directory counted as internal memory.
     */
    static long TotalOsMemory;
    static long FreeOsMemory;
    static long UsedOsMemory;

    /**
     * Static handle to the live instance: set in onCreate and again in onResume, and cleared in
     * onDestroy only when it still points at the instance being destroyed.
     */
    public static Activity main_backup_activity;
    LinearLayout category_contact, category_playlist,category_dictionary,category_apps;
    /**
     * Filled in onCreate; appList is a one-time snapshot taken with flags 0 and is not refreshed
     * on resume.
     */
    static PackageManager packageManager;
    static List<ApplicationInfo> appList;
    /**
     * Destination code read by BackScreen: 0 finishes, 2, 4, 5 and 6 open the category screens, 7
     * and 8 the file manager, 9 the info screen; any other value does nothing. It must be set
     * before ShowInterstitialAd, because the ad's close listener reads it later.
     */
    int OnClick;

    // ----------------------START-----Facebook, Admob Ads---------------------------//

    InterstitialAd ad_mob_interstitial;
    /**
     * Rebuilt on every LoadAd call, with or without the non-personalized extras bundle.
     */
    com.google.android.gms.ads.AdRequest interstitial_adRequest;

    //------------------START------Facebook Ads--------------
    LayoutInflater fb_inflater;
    /**
     * fb_ad_layout is the on-screen container, fb_adView the unit inflated into it on each native
     * load, and adChoicesContainer is looked up again after each successful load.
     */
    LinearLayout fb_adView, fb_ad_layout, adChoicesContainer;
    /**
     * Current native ad; replaced and destroyed in LoadFBNativeAd and destroyed in onDestroy.
     * Listener callbacks compare against it to drop results for an ad that has since been
     * replaced.
     */
    NativeAd nativeAd;
    /**
     * Created only while still null, so at most once per activity instance.
     */
    @Nullable
    private AdChoicesView adChoicesView;
    //------------------END------Facebook Ads--------------

    // ----------------------END-----Facebook, Admob Ads---------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_main);
        // Published as soon as the instance exists, before any listener below can run.
        main_backup_activity = MainBackupActivity.this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        // Must run before the drawer toggle is built, because the toggle takes the toolbar field,
        // which stays null until ToolBarSetup assigns it.
        ToolBarSetup();

        // A builder with no detect calls produces an empty VM policy, which replaces any VM policy
        // set earlier in the process, so no VM-level StrictMode check stays active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's home icon; setDrawerListener lets it track
        // open and close, and syncState draws the icon for the current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Primary shared storage is the first choice; the card detection further down may
        // overwrite it.
        AppHelper.STORAGE_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The app-named folder is always created on primary storage, since this runs before
        // STORAGE_LOCATION can switch to a card. mkdir creates only the last path level, and a
        // failed call (false) goes unreported.
        File folder = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name));
        if (!folder.isDirectory()) {
            folder.mkdir();
        }

        // All four tiles run the same flow with a different code: animate, ask Dexter for the six
        // permissions, then set OnClick and either show the interstitial and preload the next one,
        // or go straight to BackScreen.
        category_contact = findViewById(R.id.category_contact);
        category_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(push_animation);


                // Dexter asks only for permissions not yet granted and calls onPermissionsChecked
                // once every one has an answer.
                Dexter.withActivity(MainBackupActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_SMS)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // The report is not inspected, so navigation goes ahead once the
                                // check completes, whatever was granted.
                                OnClick = 2;
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                    // ShowInterstitialAd either shows the loaded ad, leaving
                                    // BackScreen to its close listener, or calls BackScreen at
                                    // once; LoadAd then builds a fresh interstitial for the next
                                    // tap.
                                    ShowInterstitialAd();
                                    LoadAd();
                                } else {
                                    BackScreen();
                                }

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                // Continuing straight away shows the system dialog without a
                                // rationale screen of this app's own.
                                token.continuePermissionRequest();
                            }


                        }).check();
            }
        });

        // Same flow as the contacts tile, with code 4 leading to BackupPlaylistActivity.
        category_playlist = findViewById(R.id.category_playlist);
        category_playlist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(push_animation);


                Dexter.withActivity(MainBackupActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_SMS)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                OnClick = 4;
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                    ShowInterstitialAd();
                                    LoadAd();
                                } else {
                                    BackScreen();
                                }

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }


                        }).check();
            }
        });

        // Same flow, with code 5 leading to BackupDictionaryActivity.
        category_dictionary = findViewById(R.id.category_dictionary);
        category_dictionary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(push_animation);


                Dexter.withActivity(MainBackupActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_SMS)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                OnClick = 5;
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                    ShowInterstitialAd();
                                    LoadAd();
                                } else {
                                    BackScreen();
                                }

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }


                        }).check();
            }
        });

        // Same flow, with code 6 leading to BackupAppActivity.
        category_apps = findViewById(R.id.category_apps);
        category_apps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(push_animation);


                Dexter.withActivity(MainBackupActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_SMS)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                OnClick = 6;
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                    ShowInterstitialAd();
                                    LoadAd();
                                } else {
                                    BackScreen();
                                }

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }


                        }).check();
            }
        });


        // A null, empty or literal "null" result counts as no removable card: primary storage
        // stays the root and the drawer's external entry is hidden.
        String uPath = isRemovableSDCardAvailable();
        if (uPath == null || uPath.isEmpty() || uPath.equals("null")) {
            AppHelper.STORAGE_LOCATION = Environment.getExternalStorageDirectory().getPath();
            hideItem();
        } else {
            // removable sdcard available; without a root that passes the name filters, primary
            // storage is used as above
            String[] cardRoots = getExternalStorageDirectories();
            // The first filtered root wins. For example, roots ["/storage/1A2B-3C4D"] give that
            // path, while an empty array falls back to primary storage.
            AppHelper.STORAGE_LOCATION = cardRoots.length > 0 ? cardRoots[0] : Environment.getExternalStorageDirectory().getPath();
        }

        // Taken once per creation, so apps installed while this screen stays alive are missing
        // from appList.
        packageManager = getPackageManager();
        appList = getPackageManager().getInstalledApplications(0);

    }

    // Storage access framework
    private void StorageAccessFramework() {
        // Opens the system directory picker; the chosen tree URI comes back in onActivityResult
        // under REQUEST_CODE_STORAGE_ACCESS.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(i, REQUEST_CODE_STORAGE_ACCESS);
    }

    /**
     * takePersistableUriPermission exists only from API 19, hence the KitKat requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_STORAGE_ACCESS && resultCode == RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = resultData.getData();
            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Persisting the read and write grant keeps access to the chosen tree across process
            // restarts and reboots, not just for this session.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * The title is shown in a custom TextView, so the default title is turned off; home-as-up
     * gives the drawer toggle its icon slot.
     */
    private void ToolBarSetup() {
        toolbar = findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText(getApplicationContext().getString(R.string.app_name));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar's bar here because setSupportActionBar ran just
        // above.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Rate and Share act immediately; Settings and the three storage entries go through the
        // same ad-then-BackScreen flow with their own code.
        if (id == R.id.nav_rate) {

            JVRClass.RateApp(MainBackupActivity.this);

        } else if (id == R.id.nav_settings) {
            OnClick = 9;
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
                LoadAd();
            } else {
                BackScreen();
            }

        } else if (id == R.id.nav_intenal) {
            // Codes 7 and 8 both open FileManagerMainActivity, so this static AppHelper field (0,
            // 1 or 2 per entry) is the only value that tells those launches apart.
            AppHelper.Internal_Click = 0;
            OnClick = 8;
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
                LoadAd();
            } else {
                BackScreen();
            }

        } else if (id == R.id.nav_external) {
            AppHelper.Internal_Click = 1;
            OnClick = 8;
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
                LoadAd();
            } else {
                BackScreen();
            }

        } else if (id == R.id.nav_download) {
            AppHelper.Internal_Click = 2;
            OnClick = 7;
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
                LoadAd();
            } else {
                BackScreen();
            }

        } else if (id == R.id.nav_share) {
            JVRClass.ShareApp(MainBackupActivity.this);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // The drawer closes after any item, matched or not; returning true marks the item as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    //hide item if external sd not exists

    private void hideItem() {

        // Called from onCreate only when no removable card path was found, so the external storage
        // entry cannot be chosen.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_external).setVisible(false);

    }

    /**
     * Fills the nine static size fields for the root-directory volume, the data directory and,
     * optionally, the removable card. Each uses total = blocks × blockSize, free = available ×
     * blockSize and used = total − free. For example, 1,000,000 blocks of 4096 bytes with 250,000
     * free give total 4,096,000,000, free 1,024,000,000 and used 3,072,000,000. Lint's NewApi
     * warning is suppressed because the Long getters sit behind an SDK check.
     */
    @SuppressLint("NewApi")
    private void GET_All_Size(boolean getExternal) {
        android.os.StatFs stat_fs = new android.os.StatFs(Environment.getRootDirectory().getPath());
        File path = Environment.getDataDirectory();
        android.os.StatFs stat = new android.os.StatFs(path.getPath());

        android.os.StatFs stat_removable = null;
        if (getExternal) {
            String uPath = isRemovableSDCardAvailable();
            // new File(null) throws NullPointerException, so getExternal may be true only when
            // isRemovableSDCardAvailable returns a path.
            File f = new File(uPath);
            stat_removable = new android.os.StatFs(f.getPath());
        }
        long blockSize;

        //for removable sdcard
        long totalBlock_removable, availableBlock_removable, free_removable, used_removable;

        //for os memory
        long totalBlock_os, availableBlock_os, free_os, used_os;

        //for internal storage
        long totalBlock, availableBlock, free, used;

        //Compare to jar build version code
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Before API 18 only int getters exist. Each is widened to long before multiplying, so
            // totals above 2 GB do not overflow.
            totalBlock_os = stat_fs.getBlockCount();
            blockSize = stat_fs.getBlockSize();
            availableBlock_os = stat_fs.getAvailableBlocks();
            free_os = blockSize * availableBlock_os;
            used_os = (totalBlock_os * blockSize) - free_os;
            TotalOsMemory = totalBlock_os * blockSize;  //Total OS Memory
            FreeOsMemory = free_os;             //Free OS Memory
            UsedOsMemory = used_os;             //Used OS Memory

            totalBlock = stat.getBlockCount();
            blockSize = stat_fs.getBlockSize();
            // Note that Block count * Block size is the total size of the volume.
            availableBlock = stat.getAvailableBlocks();
            free = blockSize * availableBlock;
            // Used space is derived rather than read, so any space reserved beyond the available
            // blocks counts as used.
            used = (totalBlock * blockSize) - free;
            TotalInternalMemory = totalBlock * blockSize;   //Total Internal Memory
            FreeInternalMemory = free;              //Free Internal Memory
            UsedInternalMemory = used;             //Used Internal Memory

            if (getExternal) {
                totalBlock_removable = stat_removable.getBlockCount();
                blockSize = stat_fs.getBlockSize();
                // Note that Block count * Block size is the total size of the volume.
                availableBlock = stat_removable.getAvailableBlocks();
                free = blockSize * availableBlock;
                used = (totalBlock_removable * blockSize) - free;
                TotalSdcardMemory = totalBlock_removable * blockSize;   //Total Sdcard Memory
                FreeSdcardMemory = free;              //Free Sdcard Memory
                UsedSdcardMemory = used;             //Used Sdcard Memory
            }

        } else {
            // API 18 and later use the long getters, so block counts themselves cannot overflow
            // int.
            totalBlock_os = stat_fs.getBlockCountLong();
            blockSize = stat_fs.getBlockSizeLong();
            // Note that Block count * Block size is the total size of the volume.
            availableBlock_os = stat_fs.getAvailableBlocksLong();
            free_os = blockSize * availableBlock_os;
            used_os = (totalBlock_os * blockSize) - free_os;
            TotalOsMemory = totalBlock_os * blockSize;  //Total OS Memory
            FreeOsMemory = free_os;             //Free OS Memory
            UsedOsMemory = used_os;             //Used OS Memory


            totalBlock = stat.getBlockCountLong();
            blockSize = stat.getBlockSizeLong();
            // Note that Block count * Block size is the total size of the volume.
            availableBlock = stat.getAvailableBlocksLong();
            free = blockSize * availableBlock;
            used = (totalBlock * blockSize) - free;
            TotalInternalMemory = totalBlock * blockSize;   //Total Internal Memory
            FreeInternalMemory = free;              //Free Internal Memory
            UsedInternalMemory = used;             //Used Internal Memory


            if (getExternal) {
                totalBlock_removable = stat_removable.getBlockCountLong();
                blockSize = stat_removable.getBlockSizeLong();
                // Note that Block count * Block size is the total size of the volume.
                availableBlock = stat_removable.getAvailableBlocksLong();
                free = blockSize * availableBlock;
                used = (totalBlock_removable * blockSize) - free;
                TotalSdcardMemory = totalBlock_removable * blockSize;   //Total Sdcard Memory
                FreeSdcardMemory = free;              //Free Sdcard Memory
                UsedSdcardMemory = used;             //Used Sdcard Memory

            }


        }
    }


    /**
     * Integer division truncates toward zero, so 5,000,000 bytes gives 4 rather than 4.77, and
     * anything under 1,048,576 gives 0.
     */
    public long Size_Converter_MB(long size) {
        long MB = (size / (1024 * 1024));
        return MB;
    }

    /**
     * Returns the absolute path of the second entry of getExternalFilesDirs(null), when running on
     * API 19 or later, at least two entries exist and that entry is non-null; otherwise null. For
     * example, entries [primary, card] give the card's app directory, while a single entry or an
     * older device gives null.
     */
    public String isRemovableSDCardAvailable() {
        String path = null;

        final String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        final String externalStorageDocomo = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        final String externalSdcardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        final String externalSdStorage = System.getenv("EXTERNAL_SD_STORAGE");
        final String externalStorage = System.getenv("EXTERNAL_STORAGE");

        Map<Integer, String> map = new HashMap<Integer, String>();

        map.put(0, secondaryStorage);
        map.put(1, externalStorageDocomo);
        map.put(2, externalSdcardStorage);
        map.put(3, externalSdStorage);
        map.put(4, externalStorage);

        File[] paths;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            paths = getExternalFilesDirs(null);
        } else {
            paths = null;
        }


        for (int i = 0, size = map.size(); i < size; i++) {

            if (paths != null && paths.length > 1) {
                path = (paths[1] != null) ? paths[1].getAbsolutePath() : null;
            }

        }
        return path;
    }

    /**
     * Formats a byte count with up to one decimal place and a binary unit, for example 1536 → "1.5
     * KB", 500 → "500 B" and 1,073,741,824 → "1 GB"; zero or negative input returns "0".
     */
    public static String Size_Converter(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is floor(log base 1024 of size), picking the unit. For 1536,
        // log10(1536)/log10(1024) ≈ 1.06, which truncates to 1, selecting KB, so the value printed
        // is 1536/1024 = 1.5.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Gathers candidate removable-storage roots, first from app external directories, then from
     * mount output if none were found, and finally keeps only names that look like card volumes.
     * The order found is kept, and the result can be empty but never null.
     */
    public String[] getExternalStorageDirectories() {

        List<String> results = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //Method 1 for KitKat & above
            File[] externalDirs = getExternalFilesDirs(null);

            for (File file : externalDirs) {
                // Cuts everything from "/Android" on, so
                // "/storage/1A2B-3C4D/Android/data/pkg/files" becomes "/storage/1A2B-3C4D".
                String path = file.getPath().split("/Android")[0];

                boolean addPath;
                // From API 21 only removable volumes are added. On KitKat any mounted directory
                // passes, primary storage included, so the name filter below decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addPath = Environment.isExternalStorageRemovable(file);
                } else {
                    addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));
                }

                if (addPath) {
                    results.add(path);
                }
            }
        }

        // Runs only when the first method produced nothing, including on every device below
        // KitKat.
        if (results.isEmpty()) { //Method 2 for all versions
            String output = "";
            try {
                final Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold")
                        .redirectErrorStream(true).start();
                // Waits for the shell to exit, then reads all of its output in 1 KB chunks. Any
                // failure is printed and leaves output empty, which adds no entries.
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
                    // Takes the third space-separated field of each matching mount line as the
                    // path.
                    results.add(voldPoint.split(" ")[2]);
                }
            }
        }

        // Only on API 23 and later is a path kept when, lower-cased, it ends in two four-hex-digit
        // groups joined by a dash. matches() tests the whole string, so the leading .* allows any
        // prefix: "/storage/1A2B-3C4D" stays, while "/storage/emulated/0" is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Keep only volume-id style paths such as "ABCD-1234"
            for (int i = 0; i < results.size(); i++) {
                if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    // Stepping i back after removal re-checks the element that shifted into slot
                    // i, so none is skipped.
                    results.remove(i--);
                }
            }
        } else {
            // Below API 23 a path stays if its lower-cased form contains "ext" or "sdcard", so
            // "/mnt/extSdCard" is kept and "/storage/usb0" is removed.
            for (int i = 0; i < results.size(); i++) {
                if (!results.get(i).toLowerCase().contains("ext") && !results.get(i).toLowerCase().contains("sdcard")) {
                    results.remove(i--);
                }
            }
        }

        // Copies the survivors in order; no survivors give a zero-length array.
        String[] storageDirectories = new String[results.size()];
        for (int i = 0; i < results.size(); ++i) storageDirectories[i] = results.get(i);

        return storageDirectories;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-published on every resume, and ads are reloaded on each return to this screen.
        main_backup_activity = MainBackupActivity.this;

        AdMobConsent();
    }

    // ----------------------START-----Facebook, Admob Ads---------------------------//

    private void AdMobConsent() {

        // The ad container is hidden unless ads are enabled and the device is online. Within that,
        // EEA users get ads only after ADS_CONSENT_SET is stored, and otherwise consent handling
        // is passed to JVRClass.DoConsentProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (JVRClass.isOnline(MainBackupActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        LoadFBNativeAd();

                        LoadAd();

                    } else {
                        JVRClass.DoConsentProcess(MainBackupActivity.this, main_backup_activity);
                    }
                } else {
                    LoadFBNativeAd();

                    LoadAd();
                }
            } else {
                // Offline or ad-free, the native ad container is hidden so it takes no space.
                fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
                fb_ad_layout.setVisibility(View.GONE);
            }
        } else {
            fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
            fb_ad_layout.setVisibility(View.GONE);
        }
    }

    //................START......FB Native Ads.............//

    private void LoadFBNativeAd() {
        // The container stays hidden until onAdLoaded fires. Clearing it and inflating a fresh
        // unit means each reload starts from an empty layout.
        fb_ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.GONE);

        fb_ad_layout.removeAllViews();
        fb_inflater = getLayoutInflater();
        fb_adView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_ad_unit, fb_ad_layout, false);
        fb_ad_layout.addView(fb_adView);


        // Release the previous ad before it is replaced.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(MainBackupActivity.this, JVRHelper.fb_native_id);

        // The listener is attached before loadAd is called, so no callback from this request is
        // missed.
        nativeAd.setAdListener(new NativeAdListener() {
            // Media callbacks for an ad that has since been replaced only return.
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                if (nativeAd == ad) {
                    Log.e("Home:", "Facebook Native Ad Media Download!");
                } else {
                    return;
                }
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

                // Visibility is switched on before the stale-ad checks, so the container appears
                // even when this callback belongs to a replaced ad.
                fb_ad_layout.setVisibility(View.VISIBLE);

                // Race condition, load() called again before last ad was displayed
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                if (fb_adView == null) {
                    return;
                }

                // Unregister last ad
                nativeAd.unregisterView();

                adChoicesContainer = findViewById(R.id.ad_choices_container);

                // Only the first load in this instance adds an AdChoices view, because the field
                // stays set afterwards; the container is hidden in every case.
                if (adChoicesView == null && adChoicesContainer != null) {
                    adChoicesView = new AdChoicesView(MainBackupActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }

                adChoicesContainer.setVisibility(View.GONE);

                // Add the Ad view into the Ad Container.
                FBInflateAd(nativeAd, fb_adView, MainBackupActivity.this);

                // Returning false leaves the touch unconsumed, so the ad's own click handling
                // still receives it.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                int viewId = v.getId();
                                break;

                        }
                        return false;
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.e("Home:", "Facebook Native Ad Click!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.e("Home:", "Facebook Native Ad Logging Impression!");
            }
        });
        // Request an ad
        nativeAd.loadAd(NativeAd.MediaCacheFlag.NONE);
    }

    /**
     * Binds the ad's text into the views of an inflated native ad unit, registers the
     * call-to-action button for clicks and tags each part. Precondition: adView must contain every
     * id looked up here, or the first call on a missing view throws NullPointerException.
     */
    public static void FBInflateAd(NativeAd nativeAd, View adView, Context context) {
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

        // Log the media view events.
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float v) {
                // Inside the anonymous listener, toString() is the listener object's own, used
                // here as the log tag.
                Log.e(toString(), "MediaViewEvent: Volume " + v);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.e(toString(), "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.e(toString(), "MediaViewEvent: Play");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.e(toString(), "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.e(toString(), "MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.e(toString(), "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.e(toString(), "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.e(toString(), "MediaViewEvent: Completed");
            }
        });
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between ads with and without a call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Show the ad parts, hide the body.
        nativeAdMedia.setVisibility(View.VISIBLE);
        nativeAdSocialContext.setVisibility(View.VISIBLE);
        nativeAdTitle.setVisibility(View.VISIBLE);
        // The body text is still set above but is hidden, leaving title, social context, media and
        // sponsored label on screen.
        nativeAdBody.setVisibility(View.GONE);
        sponsoredLabel.setVisibility(View.VISIBLE);

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<View>();
        // Only the call-to-action button is clickable; the media and icon views are passed
        // separately so the ad can render into them.
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

        // You can use the following to specify the clickable areas.
        NativeAd.NativeComponentTag.tagView(nativeAdIcon, NativeAd.NativeComponentTag.AD_ICON);
        NativeAd.NativeComponentTag.tagView(nativeAdTitle, NativeAd.NativeComponentTag.AD_TITLE);
        NativeAd.NativeComponentTag.tagView(nativeAdBody, NativeAd.NativeComponentTag.AD_BODY);
        NativeAd.NativeComponentTag.tagView(nativeAdSocialContext, NativeAd.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAd.NativeComponentTag.tagView(nativeAdCallToAction, NativeAd.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * The native ad is released before the activity goes away. The static handle is cleared only
     * when it still refers to this instance, so a newer instance keeps its reference.
     */
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        if (main_backup_activity == this) {
            main_backup_activity = null;
        }

        super.onDestroy();
    }

    /**
     * Builds a new interstitial and starts loading it, replacing the field even if an earlier ad
     * is still loading. The close listener calls BackScreen, which reads OnClick as it stands at
     * close time. Any exception is printed, and the ad flow then falls back to BackScreen through
     * ShowInterstitialAd's not-loaded path.
     */
    private void LoadAd() {
        try {

            Bundle bundle = new Bundle();
            // The "npa" = "1" extra requests non-personalized ads and is attached only when
            // SHOW_NON_PERSONALIZE_ADS is stored as true.
            bundle.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }
            ad_mob_interstitial = new InterstitialAd(MainBackupActivity.this);
            ad_mob_interstitial.setAdUnitId(JVRHelper.ad_mob_interstitial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            ad_mob_interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdClosed() {
                    // Closing a shown ad completes the navigation chosen before it appeared.
                    super.onAdClosed();
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //      ----------------------END-----Facebook, Admob Ads---------------------------//

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; the screen stays.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, and the screen stays.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // Code 0 finishes the screen once any ad closes; no new interstitial is loaded because the
        // screen is leaving.
        OnClick = 0;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Navigation never waits on a missing or still-loading ad: either the ad is shown and
     * BackScreen runs when it closes, or BackScreen runs now.
     */
    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {

                ad_mob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Codes 2, 4, 5, 6, 7, 8 and 9 start an activity with a forward slide, and code 0 finishes
     * with the reverse slide; any other value leaves the screen unchanged. This screen stays on
     * the back stack under each started activity.
     */
    private void BackScreen() {
        switch (OnClick) {

            case 0:
                // overridePendingTransition is called right after finish, so the closing slide
                // applies to this exit.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case 2:
                startActivity(new Intent(MainBackupActivity.this, BackupContactActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 4:
                startActivity(new Intent(MainBackupActivity.this, BackupPlaylistActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 5:
                startActivity(new Intent(MainBackupActivity.this, BackupDictionaryActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 6:
                startActivity(new Intent(MainBackupActivity.this, BackupAppActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 7:
                startActivity(new Intent(MainBackupActivity.this, FileManagerMainActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 8:
                startActivity(new Intent(MainBackupActivity.this, FileManagerMainActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 9:
                startActivity(new Intent(MainBackupActivity.this, InfoActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}
