// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: the events of a native ad.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
