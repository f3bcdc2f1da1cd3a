/*
 * Static ad unit ids, read where a screen builds an ad, such as the playlist screen's native ad.
 */
package com.talverel.dev.easybackup;

/**
 * Ad unit ids the screens read.
 */
public class JVRHelper {
    public static String fb_native_id = "fb_native_id";
    public static String fb_native_banner_id = "fb_native_banner_id";
    public static String ad_mob_interstitial_ad_id = "ad_mob_interstitial_ad_id";
    public static String ad_mob_native_ad_id = "ad_mob_native_ad_id";
}
