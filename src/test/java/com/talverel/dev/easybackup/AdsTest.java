/*
 * Robolectric tests that start app screens and check the ad area with id ad_layout: whether it is
 * visible and whether its text contains "Sample ad". A @Before step first points the backup-folder
 * statics at external storage and makes this app the default SMS app. Other tests check four
 * things. The stored REMOVE_ADS flag decides whether the area shows. An interstitial shown from a
 * home tile or a back press holds the next step until the main looper runs on. An EEA user's
 * answer in the consent dialog stores the consent flags before ads appear.
 */
package com.talverel.dev.easybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Each ad kind runs through its screen's code on the stand-ins; the purchase flag; the consent flow. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void storage() {
        // the restore screens read the folder their backup screen set; SMS screens need a default SMS app
        AppHelper.STORAGE_LOCATION = Environment.getExternalStorageDirectory().getPath();
        // STANDARD_DIRNAME is STORAGE_LOCATION plus "/Backup/", and DIR is the File for that path;
        // the three statics are set together so they agree.
        AppHelper.STANDARD_DIRNAME = AppHelper.STORAGE_LOCATION + "/Backup/";
        AppHelper.DIR = new File(AppHelper.STANDARD_DIRNAME);
        Application app = RuntimeEnvironment.getApplication();
        // Writes the secure setting sms_default_application as this app's package name.
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", app.getPackageName());
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, and the looper
        // idle that follows runs the work those steps posted before the views are checked.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen's ad container is visible and the stand-in ad's title is bound into view {@code id} in it. */
    private static void assertAdShown(Activity activity, int id) {
        View container = activity.findViewById(R.id.ad_layout);
        // The screen's class name is the failure message, so a failing assertion names the screen.
        assertEquals(activity.getClass().getSimpleName(), View.VISIBLE, container.getVisibility());
        assertTrue(activity.getClass().getSimpleName(), texts(container.findViewById(id)).contains("Sample ad"));
    }

    private static String texts(View view) {
        // Starts from the view's own text when it is a TextView and appends the text of every
        // descendant, depth first, so "Sample ad" nested two groups down is still found; a leaf
        // that is not a TextView adds "".
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void homeShowsFacebookNativeAd() {
        assertAdShown(start(MainBackupActivity.class), R.id.native_ad_title);
    }

    @Test
    public void restoreDictionaryShowsFacebookNativeBannerAd() {
        assertAdShown(start(RestoreDictionaryActivity.class), R.id.native_ad_title);
    }

    @Test
    public void backupCallLogShowsAdMobUnifiedNativeAd() {
        assertAdShown(start(BackupCallLogActivity.class), R.id.ad_headline);
    }

    @Test
    public void restoreSmsShowsAdMobBanner() {
        assertAdShown(start(RestoreSMSActivity.class), R.id.banner_ad);
    }

    @Test
    public void storedPurchaseFlagDecidesAds() {
        // The first round expects each screen's container VISIBLE with the ad text, and the second
        // expects it GONE with no ad text.
        for (boolean removed : new boolean[]{false, true}) {
            // The flag is stored before that round's screens are built.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", removed);
            for (Class<? extends Activity> screen : new Class[]{BackupCallLogActivity.class, BackupSMSActivity.class,
                    RestoreCallLogActivity.class, RestoreSMSActivity.class}) {
                View container = start(screen).findViewById(R.id.ad_layout);
                String name = screen.getSimpleName() + " REMOVE_ADS=" + removed;
                assertEquals(name, removed ? View.GONE : View.VISIBLE, container.getVisibility());
                assertEquals(name, !removed, texts(container).contains("Sample ad"));
            }
        }
    }

    @Test
    public void tileShowsInterstitialThenOpensScreen() {
        // Grants camera, storage, contacts and SMS permissions before the home screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS);
        MainBackupActivity home = start(MainBackupActivity.class);
        InterstitialAd interstitial = home.ad_mob_interstitial;
        // The interstitial must already be loaded once the home screen has started and idled.
        assertTrue(interstitial.isLoaded());
        home.findViewById(R.id.category_contact).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main-thread tasks one by one and stops as soon as the interstitial is no
        // longer loaded, meaning it was shown, so the close callback still waiting in the queue
        // has not run yet; the idle check ends the loop if the queue empties first.
        while (interstitial.isLoaded() && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertFalse(interstitial.isLoaded());
        // shown, not yet closed: the screen waits for onAdClosed
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Draining the rest of the queue runs the close, after which the contact backup screen is
        // the next activity started.
        looper.idle();
        assertEquals(BackupContactActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsInterstitialThenFinishes() {
        // Creates the Sms folder under the app-name folder in storage before RestoreSMSActivity is
        // started in the loop below.
        new File(AppHelper.STORAGE_LOCATION, RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/Sms").mkdirs();
        for (Class<? extends Activity> screen : new Class[]{MainBackupActivity.class, RestoreDictionaryActivity.class,
                RestoreCallLogActivity.class, RestoreSMSActivity.class}) {
            Activity activity = start(screen);
            activity.onBackPressed();
            // shown, not yet closed: the screen finishes on onAdClosed
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void eeaUserAnswersConsentThenSeesAds() {
        // Stored before the screen is built, so the consent dialog comes up during setup.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        ActivityController<MainBackupActivity> controller = Robolectric.buildActivity(MainBackupActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Until the dialog is answered, the ad area shows no ad text.
        assertFalse(texts(controller.get().findViewById(R.id.ad_layout)).contains("Sample ad"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative action is the answer that leaves both ADS_CONSENT_SET and
        // SHOW_NON_PERSONALIZE_ADS true, as asserted below; after idling, the native ad is bound.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertAdShown(controller.get(), R.id.native_ad_title);
    }
}
