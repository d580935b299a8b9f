// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: the events of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
