// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), not served here: it reports loaded, and when shown it closes at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Always false in this stub, unlike the Audience Network SDK, which reports true once a loaded
     * ad has expired.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
        InterstitialAdListener l = listener;
        loaded = false;
        if (l == null) return;
        l.onInterstitialDisplayed(this);
        l.onInterstitialDismissed(this);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
