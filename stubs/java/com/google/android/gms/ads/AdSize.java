// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here: banner sizes.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER, SMART_BANNER, LARGE_BANNER, MEDIUM_RECTANGLE
}
