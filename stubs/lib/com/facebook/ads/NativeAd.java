// Stand-in for the Facebook Audience Network SDK: a native ad with media (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView icon, List<View> clickableViews) {
    }
}
