// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here: the reward a video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
