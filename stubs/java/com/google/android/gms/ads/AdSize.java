// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here: banner sizes.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER(50), SMART_BANNER(50), LARGE_BANNER(100), MEDIUM_RECTANGLE(250);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
