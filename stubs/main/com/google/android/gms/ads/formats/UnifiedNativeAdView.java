package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** Stand-in for the ad SDK's native ad view: a plain placeholder box that reads "Sponsored". */
public class UnifiedNativeAdView extends TextView {
    public boolean destroyed;

    public UnifiedNativeAdView(Context context) {
        super(context);
        setText("Sponsored");
        setPadding(24, 24, 24, 24);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void destroy() {
        destroyed = true;
    }
}
