// Stand-in for the AdMob mediation adapter (com.google.android.gms:play-services-ads), not served here: only its class names the network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
