/*
 * Static helpers with no shared state: three toast variants, a network check, the ad consent
 * dialog, and intents to rate or share the app. Success and info toasts are short while error
 * toasts are long, so errors stay on screen longer.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Toasts, store links and the ad consent flow shared by the screens.
 */
public class JVRClass {

    public static void ShowSuccessToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void ShowInfoToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Online means an active network that reports itself connected; a missing connectivity service
     * or no active network both give false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks an EEA user whether ads may be personalised, stores the answer and recreates the screen
     * so that it loads its ads with it.
     */
    public static void DoConsentProcess(Context context, final Activity activity) {
        // The dialog is not cancelable, so the user must pick a button, and onAny runs the same
        // callback for either choice.
        new MaterialDialog.Builder(context)
                .title("Ads")
                .content("May we show you personalised ads?")
                .positiveText("Yes")
                .negativeText("No")
                .cancelable(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Any answer other than Yes stores non-personalised ads as true. The
                        // consent flag is saved either way, so the screen's consent check passes
                        // next time, and recreate reruns the screen's resume, which then loads its
                        // ads.
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", which != DialogAction.POSITIVE);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        activity.recreate();
                    }
                })
                .show();
    }

    /**
     * Opens the store app's page for this package through the market scheme; when no app handles
     * that scheme, startActivity throws ActivityNotFoundException and the web store page opens
     * instead.
     */
    public static void RateApp(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Sends plain text with the app name as subject and this package's store page address as body,
     * and the chooser asks the user for a target each time.
     */
    public static void ShareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(share, "Share via"));
    }
}
