// Stand-in for the Google Mobile Ads SDK: a banner that, once loaded (posted to the main thread),
// shows a placeholder text. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getChildCount() > 0) return;
            TextView text = new TextView(getContext());
            text.setText("Sample ad");
            addView(text);
        });
    }
}
