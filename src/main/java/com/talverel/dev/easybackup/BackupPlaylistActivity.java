/*
 * Creates the app folder under the storage root and points the shared AppHelper.DIR at the
 * Playlists subfolder, or at a location saved in preferences. It then wires three cards: backup,
 * restore and delete. A backup is confirmed first and then runs an Exporter for the playlist id
 * inside an ExportTask behind a progress dialog. If the provider has columns the backup will not
 * store, the user is warned first, unless warnings are turned off. On each resume the screen loads
 * a fresh native ad into a hidden area and shows that area once the ad arrives, and onDestroy
 * releases the ad.
 */
package com.talverel.dev.easybackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.talverel.dev.easybackup.calllog.exporter.ExportTask;
import com.talverel.dev.easybackup.calllog.exporter.Exporter;

import java.io.File;

/**
 * Screen for backing up the device's playlists, opening their restore screen and deleting the
 * backup folder. It shares the dictionary screen's layout and native ad unit.
 */
public class BackupPlaylistActivity extends AppCompatActivity {

    /**
     * The app folder under the storage root; both backup deletion and the default backup location
     * work in its Playlists subfolder.
     */
    File appdir;
    /**
     * Created on the first backup and reused by later backups from this screen.
     */
    private ProgressDialog exportDialog;
    /**
     * The ad currently loading or shown, kept so it can be destroyed when it is replaced or when
     * the screen goes away.
     */
    NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_backup);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_set_mode));
        ((TextView) findViewById(R.id.toolbar_title)).setText("Playlist Backup");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Relies on MainBackupActivity having set STORAGE_LOCATION; mkdir creates only the last
        // level, so the storage root itself must already exist.
        appdir = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name));
        if (!appdir.isDirectory()) {
            appdir.mkdir();
        }
        // appdir turns into its path here, giving ".../<app name>/Playlists/" with the trailing
        // slash.
        AppHelper.STANDARD_DIRNAME = appdir + "/Playlists/";
        // A "storage.location" preference overrides the default folder, and an empty saved value
        // falls back to the default on the next line.
        String dirPath = PreferenceManager.getDefaultSharedPreferences(this).getString("storage.location", AppHelper.STANDARD_DIRNAME);
        if (TextUtils.isEmpty(dirPath)) dirPath = AppHelper.STANDARD_DIRNAME;
        // Export writes into AppHelper.DIR, so it is set before any card can be tapped so that
        // exports go to this screen's folder.
        AppHelper.DIR = new File(dirPath);

        findViewById(R.id.card_view_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Playlist_Backup_Dialog();
            }
        });
        findViewById(R.id.card_view_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BackupPlaylistActivity.this, RestorePlaylistActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        findViewById(R.id.card_view_delete_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Delete_Playlist_Backup_Dialog();
            }
        });
    }

    private void Playlist_Backup_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Backup")
                .content("Do you want to take a backup?")
                .positiveText("Yes")
                .negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        if (exportDialog == null) {
                            exportDialog = new ProgressDialog(BackupPlaylistActivity.this);
                        }
                        // Progress is reset to 0 because a reused dialog still holds the value the
                        // last run left.
                        exportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        exportDialog.setProgress(0);
                        exportDialog.setMessage("");
                        // ids[1] is the playlist id, so rows come from the media playlists
                        // provider with each playlist's members nested inside its row.
                        final ExportTask exportTask = new ExportTask(exportDialog, Exporter.getExporterInfos(BackupPlaylistActivity.this).ids[1]);
                        Exporter exporter = exportTask.getExporter();
                        // Same rule as the other backup screens: warn first when the export may leave data out.
                        if (PreferenceManager.getDefaultSharedPreferences(BackupPlaylistActivity.this).getBoolean("hideincompletedatawarnings", false)
                                || !exporter.maybeIncomplete()) {
                            // Reached when warnings are turned off or when every provider column
                            // other than _id is stored; the export starts at once.
                            exportTask.execute();
                            return;
                        }
                        // Otherwise the dialog lists the left-out column names, and the export
                        // starts only on OK; Cancel leaves nothing running.
                        new AlertDialog.Builder(BackupPlaylistActivity.this)
                                .setTitle(android.R.string.dialog_alert_title)
                                .setMessage(getString(R.string.warning_incompletedata_export, exporter.getIncompleteDataNames(BackupPlaylistActivity.this)))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exportTask.execute();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                })
                .show();
    }

    private void Delete_Playlist_Backup_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Only the default Playlists folder is removed, even when a preference
                        // points AppHelper.DIR somewhere else.
                        File f = new File(appdir + "/Playlists");
                        if (!f.isDirectory()) {
                            AppHelper.ShowToast(BackupPlaylistActivity.this, "Backup Folder not Found!", 4);
                        } else if (BackupDictionaryActivity.deleteDir(f)) {
                            AppHelper.ShowToast(BackupPlaylistActivity.this, "Backup deleted successfully..!!", 2);
                        } else {
                            AppHelper.ShowToast(BackupPlaylistActivity.this, "Backup not deleted!", 3);
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen with a slide back to the left.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Native ad as on the dictionary screen: none when ads are removed or offline, consent
        // first for EEA users who have not given it.
        final ViewGroup adLayout = findViewById(R.id.ad_layout);
        // The ad area stays hidden until an ad has loaded, so nothing empty shows when loading is
        // skipped or fails.
        adLayout.setVisibility(View.GONE);
        // No ad is loaded when ads have been removed or when there is no connected network.
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) || !JVRClass.isOnline(this)) return;
        // An EEA user without stored consent gets the consent dialog instead; it recreates the
        // screen after the answer, and that new resume passes this check and loads the ad.
        if (FastSave.getInstance().getBoolean("EEA_USER", false) && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
            JVRClass.DoConsentProcess(this, this);
            return;
        }
        // Inflated against adLayout for its layout params but not attached, then swapped in after
        // clearing any unit from an earlier resume.
        final View adView = getLayoutInflater().inflate(R.layout.fb_native_ad_unit, adLayout, false);
        adLayout.removeAllViews();
        adLayout.addView(adView);
        // Each resume builds a new ad, so the previous one is destroyed before it is replaced.
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = new NativeAd(this, JVRHelper.fb_native_id);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adLayout.setVisibility(View.VISIBLE);
                // The dictionary screen's helper fills the inflated unit from the loaded ad.
                BackupDictionaryActivity.FBInflateAd(nativeAd, adView, BackupPlaylistActivity.this);
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
    }

    @Override
    protected void onDestroy() {
        // nativeAd stays null when every resume skipped ads, so there is nothing to release.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
