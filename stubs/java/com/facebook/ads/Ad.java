// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: the type every ad is passed to its listener as.
package com.facebook.ads;

public interface Ad {
}
