// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: initialisation does nothing; the app never runs in an ads process.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
