// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: a native ad (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
    }
}
