// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: renders a native ad as an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.Space;

public final class NativeAdView {
    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        return new Space(context);
    }
}
