/*
 * Shows the saved call-log backups in an expandable list and lets the user tap a backup entry to
 * start a restore, with a horizontal progress dialog built for that restore. The backup folder
 * path comes from the default shared preferences, and the same preferences are handed to the list
 * adapter. Ads are set up on every resume: they are hidden or loaded depending on stored
 * remove-ads, EEA and consent flags. Back and the toolbar home button both go through
 * onBackPressed, which shows a loaded interstitial first; the screen finishes when that ad closes,
 * or at once when no ad is ready or ads are removed.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talverel.dev.easybackup.calllog.BackupFilesListAdapter;
import com.talverel.dev.easybackup.calllog.parser.ImportTask;

import java.io.File;
import java.io.FilenameFilter;

public class RestoreCallLogActivity extends AppCompatActivity {
    public BackupFilesListAdapter listAdapter;
    private static final int CONTEXTMENU_DELETEFILE = 22;
    private static final int CONTEXTMENU_DELETEDAY = 23;
    private static final int CONTEXTMENU_IMPORT = 21;
    /**
     * Static, so it is overwritten each time this screen is created; it holds the folder read from
     * the "storage.location" preference.
     */
    public static File DIR;
    /**
     * Created on the first child tap and reused for later taps.
     */
    private ProgressDialog importDialog;
    ExpandableListView expListView;
    TextView empty_txt, txt_actionTitle;
    /**
     * Set in onResume before the consent step runs, because that step is given both this instance
     * and this field.
     */
    public static Activity activity;

    //Google Ads
    InterstitialAd admob_interstitial;
    AdView admob_banner_view;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest, interstitial_adRequest;
    Toolbar toolbar;

    /**
     * An empty stored path, as well as a missing one, falls back to AppHelper.STANDARD_DIRNAME.
     */
    @Override
    protected void onCreate(Bundle SavedInstance) {
        super.onCreate(SavedInstance);
        setContentView(R.layout.activity_calllog_restore);
        ToolBarSetup();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String dir = sp.getString("storage.location", AppHelper.STANDARD_DIRNAME);
        if (TextUtils.isEmpty(dir)) {
            dir = AppHelper.STANDARD_DIRNAME;
        }
        DIR = new File(dir);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        empty_txt = (TextView) findViewById(R.id.empty);
        listAdapter = new BackupFilesListAdapter(this, sp);
        // Whether the "empty" text shows depends only on this listing. A null result, as listFiles
        // returns when the folder cannot be read, counts the same as zero matches.
        final File[] exports = AppHelper.DIR.listFiles(new BackupFileNameFilter());
        if (exports != null && exports.length > 0) {
            empty_txt.setVisibility(View.GONE);
        } else {
            empty_txt.setVisibility(View.VISIBLE);
        }
        expListView.setAdapter(listAdapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Builds an ImportTask from the shared dialog, the tapped child and the Integer stored
            // as the row view's tag. Returning true marks the click as handled.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int position, long id) {
                if (importDialog == null) {
                    importDialog = new ProgressDialog(RestoreCallLogActivity.this);
                }
                checkProgressDialog(importDialog);
                new ImportTask(importDialog, listAdapter.getChild(groupPosition, position), (Integer) v.getTag());
                return true;
            }
        });
    }

    /**
     * Resets the reused dialog to a 0 to 100 horizontal bar at 0 with an empty message, so a
     * second restore does not start from the last one's progress.
     */
    private void checkProgressDialog(ProgressDialog dialog) {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setMessage("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_no_option, menu);
        return true;
    }

    /**
     * Home is sent through onBackPressed so the up arrow follows the same ad-then-finish path as
     * the back key. The event is then still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void ToolBarSetup() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Restore CallLogs");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            activity = this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Decision order: with ads removed or no connection, the ad layout is hidden. An EEA user with
     * consent already set, and any non-EEA user, gets LoadAd. An EEA user without consent goes to
     * JVRClass.DoConsentProcess instead.
     */
    private void AdMobConsent() {
        boolean isRemoveAd = FastSave.getInstance().getBoolean("REMOVE_ADS");
        //Load Ad
        if (!isRemoveAd) {
            if (JVRClass.isOnline(this)) {
                boolean isEEAUser = FastSave.getInstance().getBoolean("EEA_USER");
                if (isEEAUser) {
                    //EEA User
                    boolean isConsentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if (isConsentSet) {
                        //Already Consent Set
                        LoadAd();
                    } else {
                        //Consent Not Set
                        JVRClass.DoConsentProcess(this, activity);
                    }
                } else {
                    //Not in EEA
                    LoadAd();
                }
            } else {
                rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        } else {
            rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Both requests carry the "npa" = "1" extras only when SHOW_NON_PERSONALIZE_ADS is true;
     * otherwise they are plain requests.
     */
    private void LoadAd() {
        try {
            //Check non personalize ad or not
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean isNPA = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
            if (isNPA) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            //Admob Banner
            admob_banner_view = (AdView) findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(banner_adRequest);

            //Admob Interstitial
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(JVRHelper.ad_mob_interstitial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Closing the interstitial finishes the screen. This is how a back press that showed
            // an ad still leaves the screen.
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts names ending in ".xml" that contain "_export_" after at least one character. For
     * example "calls_export_1.xml" passes, but "_export_1.xml" fails because indexOf returns 0.
     */
    private static final class BackupFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".xml") && filename.indexOf("_export_") > 0;
        }
    }

    /**
     * Finishes at once when ads are removed. Otherwise the interstitial decides.
     */
    @Override
    public void onBackPressed() {
        boolean isRemoveAd = FastSave.getInstance().getBoolean("REMOVE_ADS");
        if (!isRemoveAd) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * admob_interstitial stays null when LoadAd never ran, for example offline or with consent
     * still pending. That case, like an ad not yet loaded, finishes straight away so back never
     * does nothing.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Passing 0, 0 turns off the closing transition animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
