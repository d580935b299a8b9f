// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: a native banner ad (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
    }
}
