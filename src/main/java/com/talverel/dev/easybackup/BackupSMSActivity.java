/*
 * Backs up the device's SMS messages to an XML file, deletes that backup folder, and deletes inbox
 * messages, with a native ad shown on the same screen. onCreate first asks to become the default
 * SMS app, prepares the app folder under AppHelper.STORAGE_LOCATION, and wires four cards to
 * confirmation dialogs or to the restore screen. A confirmed backup runs BackSMSsAsynk, whose
 * background step backSms writes the file and leaves a result code in the shared success field for
 * onPostExecute to turn into a toast. onResume decides from stored flags and connectivity whether
 * to load the ad or hide its layout.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

public class BackupSMSActivity extends AppCompatActivity {

    CardView card_view_backup, card_view_restore, card_view_delete_backup, card_view_delete_contact;
    /**
     * count holds the cursor's column count while backSms runs; success is the result code backSms
     * sets (1 written, 2 file could not be opened, 3 write failed, 4 no messages), which
     * onPostExecute reads.
     */
    int count, success;
    RelativeLayout rel_native_ad;


    /**
     * Cursor over all SMS rows, filled by backSms and closed in that method's finally block.
     */
    Cursor dataC;
    Cursor rawC;

    SimpleArcDialog mDialog;
    File appdir, smsdir, cntctdir;
    /**
     * Output stream for the current backup file, kept as a field so the IOException handler in
     * backSms can close it.
     */
    FileOutputStream ostrm;

    Calendar cal;
    String fname;

    /**
     * Set to the current instance in onResume and handed to the consent process in AdMobConsent.
     */
    public static Activity activity;
    String defaultSmsApp;
    AdRequest native_ad_request;
    Toolbar toolbar;
    TextView txt_actionTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_backup);

        ToolBarSetup();
        // Runs on every creation, so the default-app prompt appears each time this screen opens
        // while another app is the default.
        Check_Default_SMS_App();
        // The progress dialog is configured once here and reused for every backup;
        // setCancelable(false) keeps it up until onPostExecute cancels it.
        mDialog = new SimpleArcDialog(BackupSMSActivity.this);
        ArcConfiguration configuration = new ArcConfiguration(BackupSMSActivity.this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("Taking BackUp..");
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);

        // mkdir creates only the last path level, so this needs AppHelper.STORAGE_LOCATION to
        // exist already; its result is not checked.
        appdir = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name));
        if (!appdir.isDirectory()) {
            appdir.mkdir();
        }
        AppHelper.STANDARD_DIRNAME = AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name) + "/Sms/";
        // The default folder is fixed just above; a non-empty "storage.location" preference
        // overrides it for AppHelper.DIR, and a missing or empty one falls back to the default.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String dirPath = sp.getString("storage.location", AppHelper.STANDARD_DIRNAME);
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = AppHelper.STANDARD_DIRNAME;
        }
        AppHelper.DIR = new File(dirPath);
        card_view_backup = findViewById(R.id.card_view_backup);
        card_view_restore = findViewById(R.id.card_view_restore);
        card_view_delete_backup = findViewById(R.id.card_view_delete_backup);
        card_view_delete_contact = findViewById(R.id.card_view_delete_detail);

        card_view_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMS_Backup_Dialog();
            }
        });
        card_view_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackupSMSActivity.this, RestoreNewSMSActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        card_view_delete_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Delete_SMS_Backup_Delete_Dialog();
            }
        });

        card_view_delete_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Delete_ALL_SMS_Dialog();
            }
        });
    }

    /**
     * Reads the package stored in the secure "sms_default_application" setting, then resolves that
     * package's launch activity and returns the package that activity belongs to. With no default
     * set it returns null; a package with no launch activity is returned as stored.
     */
    public static final String getDefaultSmsPackage(Context context) {
        String packageName = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        if (packageName == null) return null;

        PackageManager pm = context.getApplicationContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) return packageName;
        String result = pm.resolveActivity(intent, 0).activityInfo.packageName;

        return result;
    }

    private void Check_Default_SMS_App() {
        String myPackageName = getPackageName();

        defaultSmsApp = getDefaultSmsPackage(BackupSMSActivity.this);

        // From KitKat on, only the default SMS app may write to or delete from the SMS provider.
        // If this app is not the default, the system prompt is shown that lets the user make it
        // the default. With no default SMS app set the prompt is shown as well.
        if (!myPackageName.equals(defaultSmsApp)) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getApplicationContext().getPackageName());
            startActivity(intent);
        }
    }

    private void SMS_Backup_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Backup")
                .content("Do you want to take a backup?")
                .positiveText("Yes")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // which.name() is the enum constant's name, so only the positive button
                        // starts the backup; "No" or dismissing the dialog does nothing.
                        if (which.name().equals("POSITIVE")) {
                            // The empty string is passed through to doInBackground, which does not
                            // read it.
                            new BackSMSsAsynk(BackupSMSActivity.this).execute("");
                        }
                    }
                })
                .show();
    }

    private void Delete_ALL_SMS_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which.name().equals("POSITIVE")) {
                            // A result of 0, as with an empty inbox, still counts as success; only
                            // -1 from Delete_All_SMS shows the failure toast.
                            if (Delete_All_SMS() >= 0)
                                AppHelper.ShowToast(BackupSMSActivity.this, "SMS Deleted Successfully..!!", 2);
                            else
                                AppHelper.ShowToast(BackupSMSActivity.this, "SMS not deleted!", 3);
                        }
                    }
                })
                .show();
    }

    /**
     * Removes messages from the inbox only, one provider row at a time. A row whose delete throws
     * is skipped and the loop moves on to the next. Returns the number deleted, or -1 when any
     * inbox row was not deleted.
     */
    private int Delete_All_SMS() {
        int count = 0;
        ContentResolver resolver = getContentResolver();
        // SMS メールボックスのカーソルを取得
        String uriStr = "content://sms/inbox";
        Cursor cursor = getContentResolver().query(Uri.parse(uriStr), null, null, null, null);
        // 削除対象 ID を取得する
        String smsId;
        while (cursor.moveToNext()) {
            try {
                smsId = cursor.getString(0); // ID のカラムは常に 0 なので地道にゴリ押し
                // delete returns the number of rows removed, so count only reaches
                // cursor.getCount() when every id went. Example: 5 inbox rows where one delete
                // throws give count 4, which is below 5, so -1 is returned.
                count += resolver.delete(Uri.parse("content://sms/" + smsId), null, null);

            } catch (Exception e) {
            }
        }
        if (count < cursor.getCount()) count = -1;
        cursor.close();
        return count;
    }

    private void Delete_SMS_Backup_Delete_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which.name().equals("POSITIVE")) {
                            // Targets the Sms folder under the app folder, the same place backSms
                            // writes to, and removes the folder itself too; a missing folder gives
                            // the "not found" toast rather than an error.
                            File file = new File(appdir + "/Sms");
                            if (file.isDirectory()) {
                                boolean del;
                                del = deleteDir(file);
                                if (del) {
                                    AppHelper.ShowToast(BackupSMSActivity.this, "Backup deleted successfully..!!", 2);
                                } else
                                    AppHelper.ShowToast(BackupSMSActivity.this, "Backup not deleted!", 3);
                            } else
                                AppHelper.ShowToast(BackupSMSActivity.this, "Backup Folder not Found!", 4);
                        }
                    }
                })
                .show();
    }

    /**
     * Deletes depth-first, removing every child before its parent because File.delete fails on a
     * non-empty directory. It returns false at the first entry that cannot be deleted and leaves
     * the rest in place; for a plain file it is just dir.delete().
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /*Back SMS*/
    private class BackSMSsAsynk extends AsyncTask<String, Void, String> {
        private Context context;

        public BackSMSsAsynk(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background work, so the progress
            // dialog covers the whole backup.
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs backSms off the UI thread; the outcome travels through the success field, not
            // through the return value.
            backSms();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after backSms; a code other than 1 to 4 shows no toast, and
            // the dialog is cancelled in every case.
            switch (success) {
                case 1:
                    AppHelper.ShowToast(BackupSMSActivity.this, "Sms Backed up Successfully!", 2);
                    break;
                case 2:
                    AppHelper.ShowToast(BackupSMSActivity.this, "Could not create backup file!", 3);
                    break;
                case 3:
                    AppHelper.ShowToast(BackupSMSActivity.this, "error while writing to file!", 3);
                    break;
                case 4:
                    AppHelper.ShowToast(BackupSMSActivity.this, "No Data found to be backed up!", 3);
                    break;
            }
            mDialog.cancel();
        }
    }

    public void backSms() {

        // The backup folder is appdir/Sms, the same folder Delete_SMS_Backup_Delete_Dialog
        // removes.
        smsdir = new File(appdir + "/Sms");
        if (!smsdir.isDirectory()) {
            smsdir.mkdir();
        }
        fname = getFname();
        try {
            Uri allmess = Uri.parse("content://sms");
            // Null projection, selection and sort order read every column of every message row, in
            // the provider's default order.
            dataC = getContentResolver().query(allmess, null,
                    null, null, null);
            if (dataC.getCount() == 0) {
                success = 4;
            } else {
                // Each run writes a new file named Sms_export_ followed by the current time in
                // milliseconds, so earlier backups are kept. The path goes into
                // AppHelper.Final_STORAGE_FILE, which the IOException handler uses to delete a
                // partial file.
                AppHelper.Final_STORAGE_FILE = smsdir.getAbsolutePath().toString() + '/'
                        + "Sms" + "_export_"
                        + System.currentTimeMillis() + ".xml";
                ostrm = new FileOutputStream(AppHelper.Final_STORAGE_FILE);
                // File shape: the xmlhead string resource, then a smsfile root with one sms
                // element per row, each holding one child element named after each column.
                ostrm.write(getString(R.string.xmlhead).getBytes());
                ostrm.write("<smsfile>\n".getBytes());

                count = dataC.getColumnCount();
                while (dataC.moveToNext()) {
                    ostrm.write("<sms>\n".getBytes());
                    // Columns start at index 2, so the first two columns of each row are left out
                    // of the file; column names are used as tag names unchanged.
                    for (int i = 2; i < count; i++) {
                        String colName = dataC.getColumnName(i);
                        ostrm.write(("<" + colName + ">").getBytes());

                        String val = "";
                        try {
                            // getString returns null for a null column, so the first replace
                            // throws NullPointerException and the catch below writes the text null
                            // instead.
                            val = dataC.getString(i);
                            // The ampersand must be replaced first; otherwise the "&" inside
                            // "&lt;" and the other entities would be escaped a second time.
                            // Example: a<b&c becomes a&lt;b&amp;c.
                            val = val.replace("&", "&amp;");
                            val = val.replace("\"", "&quot;");
                            val = val.replace("'", "&apos;");
                            val = val.replace("<", "&lt;");
                            val = val.replace(">", "&gt;");
                            // getBytes encodes with the platform default charset.
                            ostrm.write(val.getBytes());

                        } catch (NullPointerException e) {
                            val = "null";
                            ostrm.write(val.getBytes());
                        }

                        ostrm.write(("</" + colName + ">\n").getBytes());
                    }
                    ostrm.write("</sms>\n".getBytes());
                }
                ostrm.write(("</smsfile>").getBytes());
                ostrm.close();
                success = 1;
            }
        } catch (FileNotFoundException e) {
            // Raised when the output file cannot be opened; nothing has been written at that
            // point.
            success = 2;
            finish();
        } catch (IOException e) {
            success = 3;
            // The stream is closed and the half-written file deleted, so a failed write leaves no
            // partial backup behind.
            try {
                ostrm.close();
            } catch (IOException ignored) {
            }
            new File(AppHelper.Final_STORAGE_FILE).delete();
            finish();
        } finally {
            // Closes the cursor on every path, including the empty case.
            dataC.close();
        }
    }

    public String getContentName() {
        try {
            // getDeclaredField looks only at fields declared on the runtime class itself, and
            // get(null) reads only a static field; any failure, such as no such field, returns an
            // empty string.
            Field name = getClass().getDeclaredField("NAME");
            return (String) name.get(null);
        } catch (Exception e) {
            return "";
        }
    }

    private String getFname() {
        // Calendar months are zero-based, hence the +1 below. Parts are not zero-padded, so minute
        // 5 is written as 5, not 05; date parts and time parts are joined with dots, with an
        // underscore between the two groups.
        cal = Calendar.getInstance();
        int yy = cal.get(Calendar.YEAR);
        int mm = cal.get(Calendar.MONTH) + 1;
        int dd = cal.get(Calendar.DATE);
        int hh = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int ss = cal.get(Calendar.SECOND);
        return new StringBuilder().append(yy).append(".").append(mm).append(".").append(dd).append("_").append(hh).append(".").append(mi)
                .append(".").append(ss).toString();
    }


    /*-----------------------------------Tool Bar Setup-------------------------*/
    private void ToolBarSetup() {
        toolbar = findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("SMS Backup");
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden so the custom toolbar_title TextView carries the text; up
        // navigation is enabled so the home item reaches onOptionsItemSelected.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home closes the screen with a slide animation; the item is still passed on to the
            // superclass afterwards.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the static field points at the screen now in front.
        activity = this;
        AdMobConsent();
    }

    /*------------------------------For Ads----------------------------------------*/
    private void AdMobConsent() {
        // Ads are hidden when the stored REMOVE_ADS flag is set or the device is offline. Online,
        // an EEA user gets an ad only once ADS_CONSENT_SET is stored, and otherwise the consent
        // process runs instead; other users get the ad directly.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (JVRClass.isOnline(this)) {
                boolean IS_EEA_USER = FastSave.getInstance().getBoolean("EEA_USER");
                if (IS_EEA_USER) {
                    boolean IS_ADS_CONSENT_SET = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if (IS_ADS_CONSENT_SET) {
                        LoadAd();

                    } else {
                        JVRClass.DoConsentProcess(this, this.activity);
                    }
                } else {
                    LoadAd();
                }
            } else {
                rel_native_ad = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
            }
        } else {
            rel_native_ad = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean showNonPersonalizedAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

            rel_native_ad = (RelativeLayout) findViewById(R.id.ad_layout);
            // The ad layout is made visible before the request so the loaded view has a place to
            // appear; any exception here is only printed.
            rel_native_ad.setVisibility(View.VISIBLE);

            LoadUnifiedNativeAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, JVRHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                FrameLayout frameLayout =
                        (FrameLayout) findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(ad, adView);

                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load only logs; the layout made visible in LoadAd stays visible.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // npa set to "1" asks AdMob for non-personalized ads; the bundle is attached only when
        // SHOW_NON_PERSONALIZE_ADS is stored as true.
        extras.putString("npa", "1");
        boolean showNonPersonalizedAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

        if (showNonPersonalizedAds) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }
        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View ad_app_icon = adView.findViewById(R.id.ad_app_icon);
        View ad_headline = adView.findViewById(R.id.ad_headline);
        View ad_body = adView.findViewById(R.id.ad_body);
        View ad_stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);

        // Each asset view is registered with the UnifiedNativeAdView before setNativeAd at the
        // end, so the SDK knows which views show which asset.
        adView.setIconView(ad_app_icon);
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_call_to_action);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // The static image view is hidden; images and video are shown through the MediaView
        // registered above.
        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        imageView.setVisibility(View.GONE);

        ((TextView) ad_headline).setText(nativeAd.getHeadline());
        ((TextView) ad_body).setText(nativeAd.getBody());
        ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());

        // For missing assets, the icon is set to GONE, while price, store, rating and advertiser
        // are set to INVISIBLE and keep their space.
        if (nativeAd.getIcon() == null) {
            ad_app_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) ad_app_icon).setImageDrawable(nativeAd.getIcon().getDrawable());
            ad_app_icon.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ad_stars).setRating(nativeAd.getStarRating().floatValue());
            ad_stars.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }

        // These lines override the checks above: body, store and price always end GONE, and stars
        // and advertiser always end VISIBLE, even when their asset was null.
        ad_body.setVisibility(View.GONE);
        ad_stars.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);

        // Called last, after every view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; BackScreen then replaces the exit animation
        // with none.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
