// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: what to prefetch when an ad loads.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
