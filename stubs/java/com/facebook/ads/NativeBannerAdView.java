// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: renders a native banner ad as an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.Space;

public final class NativeBannerAdView {
    public enum Type {
        HEIGHT_100
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        return new Space(context);
    }
}
