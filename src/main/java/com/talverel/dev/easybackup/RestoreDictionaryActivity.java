/*
 * Lists backup files in an expandable list through BackupFilesListAdapter and, when a child row is
 * tapped, builds an ImportTask with a reset progress dialog for that item. Each resume also
 * decides about ads from stored FastSave flags and connectivity: it loads a native banner and an
 * interstitial, hides the ad area, or hands off to a consent process. Back navigation, from the
 * hardware key or the toolbar up arrow, shows a loaded interstitial and finishes only when it
 * closes; otherwise it finishes at once. A public static directory and a public static handle to
 * the activity are exposed.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talverel.dev.easybackup.calllog.BackupFilesListAdapter;
import com.talverel.dev.easybackup.calllog.parser.ImportTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class RestoreDictionaryActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the "storage.location" preference, falling back to
     * AppHelper.STANDARD_DIRNAME when that value is null or empty.
     */
    static public File DIR;
    public static Activity restore_dictionary_activity;
    /**
     * Created lazily on the first child click and reused afterwards, so each click must reset its
     * progress and message first.
     */
    private ProgressDialog importDialog;

    // Admob Interstitial
    AdRequest interstitial_adRequest;
    /**
     * Stays null until LoadAd runs. ShowInterstitialAd treats null the same as "not loaded" and
     * finishes directly.
     */
    @Nullable
    InterstitialAd ad_mob_interstitial;

    ExpandableListView expListView;
    TextView empty_txt;
    public BackupFilesListAdapter listAdapter;
    Toolbar toolbar;
    TextView txt_actionTitle;
    private LinearLayout mAdView;
    private RelativeLayout mAdChoicesContainer;
    /**
     * Guards the single addView of mAdView. Adding a view that already has a parent throws
     * IllegalStateException, so later banner loads must not add it again.
     */
    private boolean isAdViewAdded;
    private RelativeLayout fb_ad_layout;
    /**
     * The live banner. It is replaced on each LoadFBNativeBannerAd call, and onAdLoaded uses it to
     * ignore callbacks from banners that have since been replaced.
     */
    @Nullable
    private NativeBannerAd fb_banner_ad_view;
    @Nullable
    private AdChoicesView mAdChoicesView;
    LayoutInflater fb_inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_restore);
        // Static handle kept for other classes. It is reassigned on every resume, so it points at
        // the most recently resumed instance until onDestroy clears it.
        restore_dictionary_activity = this;

        ToolBarSetup();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String dirName = prefs.getString("storage.location", AppHelper.STANDARD_DIRNAME); //$NON-NLS-1$
        if (TextUtils.isEmpty(dirName)) {
            dirName = AppHelper.STANDARD_DIRNAME;
        }

        DIR = new File(dirName);

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        empty_txt = (TextView)findViewById(R.id.empty);

        listAdapter = new BackupFilesListAdapter(this, prefs);


        // File.listFiles returns null when the directory does not exist or cannot be read. The
        // empty label is shown in that case and also when no name passes the filter.
        final File[] files = AppHelper.DIR.listFiles(new BackupFileNameFilter());
        if (files == null || files.length <= 0) {
            empty_txt.setVisibility(View.VISIBLE);
        } else {
            empty_txt.setVisibility(View.GONE);
        }

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Restore the selected backup file
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // The row's tag is cast to Integer and passed on with the selected child item. A tag
            // of any other type throws ClassCastException here. Returning true marks the click as
            // handled.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (importDialog == null) {
                    importDialog = new ProgressDialog(RestoreDictionaryActivity.this);
                }
                checkProgressDialog(importDialog);
                new ImportTask(importDialog, listAdapter.getChild(groupPosition, childPosition),
                        (Integer) v.getTag());
                return true;
            }
        });
    }

    /**
     * Puts the shared dialog back into a known state before each import: horizontal bar at 0 of
     * 100 with an empty message. Without this, a reused dialog would still show the last run's
     * progress.
     */
    private void checkProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setMessage("");
    }

    private final static class BackupFileNameFilter implements FilenameFilter {

        /**
         * Accepts names that end in ".xml" and contain "_export_" after at least one character.
         * For example, "calls_export_1.xml" passes, while "_export_1.xml" fails because indexOf
         * returns 0, and "calls_export_1.txt" fails on the extension.
         */
        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(".xml") && filename.indexOf("_export_") > 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_no_option, menu);
        return true;
    }

    // Option Toolbar Menu Item Click Events Handled
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it takes the same interstitial path as the
        // hardware back key before falling through to super.
        switch (item.getItemId()) {

            // After Click menu BackButton the execute
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ToolBar Setup
    private void ToolBarSetup() {
        toolbar = findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);

        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Restore Dictionary");

        ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden because the custom toolbar_title view carries the text.
        // Home-as-up shows the arrow that onOptionsItemSelected handles as android.R.id.home.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onResume() {
        // Any exception from super.onResume or from ad setup is only printed, so a failure in ad
        // loading leaves the screen usable.
        try {
            super.onResume();

            restore_dictionary_activity = this;

            AdMobConsent();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Decision order: REMOVE_ADS set, or the device is offline, hides ad_layout. An EEA user
     * without ADS_CONSENT_SET starts the consent process and loads nothing. Every other case loads
     * both the banner and the interstitial. Because this runs on every resume, each resume
     * requests fresh ads.
     */
    private void AdMobConsent() {

        if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {

            if (JVRClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        //Show Personalised Ads as EEA Country
                        LoadFBNativeBannerAd();
                        LoadAd();
                    } else {
                        JVRClass.DoConsentProcess(this, restore_dictionary_activity);
                    }
                } else {
                    //Show Personalised Ads
                    LoadFBNativeBannerAd();
                    LoadAd();
                }
            } else {
                fb_ad_layout = findViewById(R.id.ad_layout);
                fb_ad_layout.setVisibility(View.GONE);
            }
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout);
            fb_ad_layout.setVisibility(View.GONE);
        }
    }

    private void LoadFBNativeBannerAd() {
        fb_ad_layout = findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.VISIBLE);
        fb_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once: only the first view is attached, so later loads fill that same view
        if (mAdView == null) mAdView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false);
        mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container);
        // The previous banner is unregistered and destroyed before a new one is created, so
        // repeated resumes do not keep old ads bound to mAdView.
        if (fb_banner_ad_view != null) {
            fb_banner_ad_view.unregisterView();
            fb_banner_ad_view.destroy();
        }
        fb_banner_ad_view = new NativeBannerAd(this, JVRHelper.fb_native_banner_id);
        // Set a listener to get notified on changes or when the user interact with the ad.
        fb_banner_ad_view.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The reference check drops load callbacks from a banner that has already been
                // replaced by a later resume.
                if (fb_banner_ad_view == null || fb_banner_ad_view != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                if (!isAdViewAdded) {
                    isAdViewAdded = true;
                    fb_ad_layout.addView(mAdView);
                }
                // Unregister last ad
                fb_banner_ad_view.unregisterView();

                // Add the AdOptionsView
                if (mAdChoicesView == null) {
                    // Created once and bound to the banner current at that moment. The container
                    // holding it is then hidden.
                    mAdChoicesView = new AdChoicesView(RestoreDictionaryActivity.this, fb_banner_ad_view, true);
                    mAdChoicesContainer.addView(mAdChoicesView, 0);
                }

                mAdChoicesContainer.setVisibility(View.GONE);

                // Fills mAdView with this banner's data and registers the view for interaction
                // after the previous registration was cleared just above.
                NativeBannerInflateAd(fb_banner_ad_view, mAdView, RestoreDictionaryActivity.this);

                fb_banner_ad_view.setOnTouchListener(new View.OnTouchListener() {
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
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        fb_banner_ad_view.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Binds the advertiser name, social context, sponsored label and call-to-action text into the
     * inflated unit. Only the call-to-action button goes in the clickable list, with the icon view
     * passed separately. INVISIBLE rather than GONE keeps the button's space when there is no call
     * to action.
     */
    private void NativeBannerInflateAd(NativeBannerAd nativeBannerAd, View view, Context context) {
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = view.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);

        // Register the CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                view,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Each call builds a new InterstitialAd and replaces the previous one. The "npa"="1" extras
     * bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request is
     * sent. An exception is printed and leaves ad_mob_interstitial as it was at the point of
     * failure.
     */
    private void LoadAd() {
        try {
            // Create the InterstitialAd and set the adUnitId.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }
            ad_mob_interstitial = new InterstitialAd(this);
            ad_mob_interstitial.setAdUnitId(JVRHelper.ad_mob_interstitial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                // Closing the interstitial completes the back navigation that showed it. Without
                // this, the screen would stay open after the ad closes.
                @Override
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
     * super is not called. Leaving the screen always goes through BackScreen, either directly or
     * after an interstitial closes.
     */
    @Override
    public void onBackPressed() {
        if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Three outcomes: no ad object or an ad not yet loaded both finish immediately, and a loaded
     * ad is shown, with finishing deferred to onAdClosed.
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

    @Override
    protected void onDestroy() {
        if (fb_banner_ad_view != null) {
            fb_banner_ad_view.unregisterView();
            fb_banner_ad_view.destroy();
        }
        // Cleared only when the handle still points at this instance, so destroying an older
        // instance does not wipe a newer one's handle.
        if (restore_dictionary_activity == this) {
            restore_dictionary_activity = null;
        }
        super.onDestroy();
    }

    /**
     * overridePendingTransition(0, 0) right after finish suppresses the exit animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

}
