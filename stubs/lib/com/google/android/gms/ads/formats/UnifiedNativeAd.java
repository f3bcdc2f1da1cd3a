// Stand-in for the Google Mobile Ads SDK: a native ad with placeholder texts; no icon, price or store.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Getters here return fixed values, and null for icon, price and store, unlike the SDK, which
     * returns the loaded ad's assets.
     */
    public String getHeadline() {
        return "Sample ad";
    }

    public String getBody() {
        return "Sample ad text";
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getAdvertiser() {
        return "Sample advertiser";
    }

    public Double getStarRating() {
        return 4.0;
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }
}
