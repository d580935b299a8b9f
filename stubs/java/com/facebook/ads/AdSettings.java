// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: ad settings; they do nothing.
package com.facebook.ads;

public final class AdSettings {
    public static void clearTestDevices() {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
    }
}
