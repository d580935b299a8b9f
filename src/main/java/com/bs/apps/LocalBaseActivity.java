/*
 * Base activity that fills one shared LinearLayout (R.id.adLayout) with a banner, native banner or
 * native ad from Facebook Audience Network or Google AdMob, and preloads and shows interstitials
 * between screens. Each public loader reads an integer mode from preferences (1 Google first, 2
 * Facebook first, 3 Facebook only, 4 Google only) and may rotate networks with a stored counter.
 * Failure listeners then walk a fixed fallback chain that ends in a plain Google banner or in
 * hiding the container. attachActivity must run before any other method, because every SDK call,
 * preference read and analytics event goes through getActivityRef. The lifecycle overrides pause,
 * resume and destroy the ads, and the class also handles storage permissions and Facebook app
 * events.
 */
package com.bs.apps;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.dialog.DialogHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AdCloseListener;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AdConfigManager;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.AdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public class LocalBaseActivity extends AppCompatActivity
{
    /**
     * Tag used by this class's Logger calls; the Google interstitial listener logs under
     * AdConfigManager.TAG instead.
     */
    private String logTag = LocalBaseActivity.class.getSimpleName();
    /**
     * Weak reference to the activity passed to attachActivity, used as the context for every ad
     * SDK, preference and analytics call. It stays null until attachActivity runs, so any earlier
     * call through getActivityRef throws a NullPointerException.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * AdMob interstitial that loadGoogleInterstitialAd preloads and processDirectAd shows. It is
     * set to null after a close or a load failure, so the next loadInterstitialAd starts a new
     * one.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    /**
     * AdMob view for the native slot, loaded at MEDIUM_RECTANGLE size by loadGoogleNativeAd and
     * paused, resumed and destroyed by the lifecycle overrides.
     */
    private com.google.android.gms.ads.AdView adMobNativeAd;
    /**
     * AdMob view for the native banner slot, always loaded at LARGE_BANNER size by
     * loadGoogleNativeBannerAd.
     */
    private com.google.android.gms.ads.AdView adMobNativeBannerAd;
    /**
     * AdMob view for the plain banner slot, SMART_BANNER on a first attempt and fixed BANNER on a
     * retry or fallback.
     */
    private com.google.android.gms.ads.AdView adMobBannerAd;
    /**
     * Single container shared by all four inline ad kinds, found lazily from R.id.adLayout. Each
     * loader clears it before adding its own view, so whichever ad was loaded last replaces the
     * others. onDestroy sets it to null.
     */
    private LinearLayout bannerContainer;
    /**
     * Indeterminate wait dialog, created once on first use and reused. It is shown only while a
     * Facebook interstitial loads and only when the show_process_ad preference is true.
     */
    private ProgressDialog progressDialog;
    /**
     * Listener handed to processDirectAd just before an interstitial is shown; the dismiss and
     * close callbacks of both networks call it. It is never cleared, so later close events reach
     * the same listener.
     */
    private AdCloseListener closeListener;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * work posted to it runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Shows the dialog that requestStoragePermission falls back to once the system will no longer
     * prompt.
     */
    public DialogHelper permissionHelper = new DialogHelper();
    // fb
    private InterstitialAd fbInterstitialAd;
    /**
     * Facebook native ad built by loadFacebookNativeAd; it is rendered into the container only in
     * onAdLoaded, not when the load starts.
     */
    private NativeAd fbNativeAd;
    /**
     * Facebook banner view (com.facebook.ads.AdView, not the fully qualified AdMob AdView above),
     * sized 50 or 90 by the is_tablet resource.
     */
    private AdView fbBannerAd;
    /**
     * Facebook native banner ad, rendered with the HEIGHT_100 template in its onAdLoaded callback.
     */
    private NativeBannerAd fbNativeBannerAd;

    /**
     * Returns the attached activity, or null once it has been garbage collected. It throws if
     * attachActivity was never called, because activityRef itself is still null.
     */
    public AppCompatActivity getActivityRef()
    {
        return activityRef.get();
    }

    /**
     * Must be the first call on this class; every loader, preference read and logger depends on
     * the reference it stores.
     */
    public void attachActivity(AppCompatActivity activity)
    {
        // The reference is stored before logContentView runs, because that method reads the
        // activity's class name through getActivityRef.
        this.activityRef = new WeakReference<>(activity);
        logContentView();
    }

    /**
     * Chooses the network for the plain banner from the banner_add_data preference (default 1).
     * Mode 1 prefers Google and mode 2 prefers Facebook, both alternating only when the rotation
     * flag is set; mode 3 uses only Facebook and mode 4 only Google. Any mode whose needed ID is
     * empty stores 0, and from then on every call takes the final branch and just hides the
     * container.
     */
    public void loadBannerAd()
    {
        // Offline, no load is tried at all; the container is cleared and made invisible.
        if (AppUtils.isNetworkAvailable(getActivityRef()))
        {
            Logger.log(logTag, "Banner loadBannerAd banner_add_data:" + AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1));
            // Mode 1: Google is the default network, with Facebook either rotated in or used when
            // it is the only one configured.
            if (AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) == 1)
            {
                // Rotation only makes sense when both the Google and the Facebook banner IDs are
                // non-empty; otherwise the single configured network is used.
                if ((new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0 && new AdConfig().getFacebookBannerId(getActivityRef()).length() != 0))
                {
                    // The rotation flag defaults to false, so without it a mode 1 device always
                    // starts with Google.
                    if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_banner_add_data", false))
                    {
                        // The counter defaults to 1 and the divisor to 2. The stored percentage
                        // must be nonzero because it is the divisor of the remainder test below.
                        int banner_ad_loading_generate_count = AppUtils.loadIntPref(getActivityRef(), "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.loadIntPref(getActivityRef(), "banner_ad_percentage", 2);
                        Logger.log(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                        Logger.log(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);
                        // alternate between the two networks based on the loading count
                        if ((banner_ad_loading_generate_count % banner_ad_percentage) != 0)
                        {
                            // Example with percentage 2: counts 1, 3 and 5 leave a remainder and
                            // load Google, while 2 and 4 load Facebook. With percentage 3, counts
                            // 1 and 2 go to Google and count 3 goes to Facebook, so Facebook gets
                            // one load in three.
                            loadGoogleBannerAd(false);
                        } else
                        {
                            loadFacebookBannerAd(false);
                        }
                    } else
                    {
                        loadGoogleBannerAd(false);
                    }
                } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                {
                    // Only the Google ID is configured, so Google is used whatever the rotation
                    // flag says.
                    loadGoogleBannerAd(false);
                } else if (new AdConfig().getFacebookBannerId(getActivityRef()).length() != 0)
                {
                    // Only the Facebook ID is configured, so mode 1 still loads Facebook.
                    loadFacebookBannerAd(false);
                } else
                {
                    // Neither ID is configured. Storing 0 makes later calls skip every ID check
                    // and fall straight to the final hiding branch.
                    AppUtils.saveIntPref(getActivityRef(), "banner_add_data", 0);
                    hideBannerAd();
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) == 2)
            {
                // Mode 2 mirrors mode 1 with the networks swapped: Facebook is the default and
                // Google is rotated in.
                if ((new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0 && new AdConfig().getFacebookBannerId(getActivityRef()).length() != 0))
                {
                    if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_banner_add_data", false))
                    {
                        int banner_ad_loading_generate_count = AppUtils.loadIntPref(getActivityRef(), "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.loadIntPref(getActivityRef(), "banner_ad_percentage", 2);
                        Logger.log(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                        Logger.log(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);
                        // Same remainder test with the opposite result. With percentage 2, count 3
                        // gives remainder 1 and loads Facebook, and count 4 gives 0 and loads
                        // Google.
                        if ((banner_ad_loading_generate_count % banner_ad_percentage) != 0)
                        {
                            loadFacebookBannerAd(false);
                        } else
                        {
                            loadGoogleBannerAd(false);
                        }
                    } else
                    {
                        // Without the rotation flag, mode 2 always starts with Facebook.
                        loadFacebookBannerAd(false);
                    }
                } else if (new AdConfig().getFacebookBannerId(getActivityRef()).length() != 0)
                {
                    loadFacebookBannerAd(false);
                } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                {
                    loadGoogleBannerAd(false);
                } else
                {
                    AppUtils.saveIntPref(getActivityRef(), "banner_add_data", 0);
                    hideBannerAd();
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) == 3)
            {
                // Mode 3 is Facebook only; an empty Facebook ID disables banners by storing 0
                // instead of trying Google.
                if (new AdConfig().getFacebookBannerId(getActivityRef()).length() != 0)
                {
                    loadFacebookBannerAd(false);
                } else
                {
                    AppUtils.saveIntPref(getActivityRef(), "banner_add_data", 0);
                    hideBannerAd();
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) == 4)
            {
                // Mode 4 is Google only, with the same disable-and-hide outcome when the Google
                // banner ID is empty.
                if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                {
                    loadGoogleBannerAd(false);
                } else
                {
                    AppUtils.saveIntPref(getActivityRef(), "banner_add_data", 0);
                    hideBannerAd();
                }
            } else
            {
                // Covers 0 and any value outside 1 to 4. Writing 0 again keeps the preference at
                // the disabled value.
                AppUtils.saveIntPref(getActivityRef(), "banner_add_data", 0);
                hideBannerAd();
            }
        } else
        {
            // The network check comes first, so going offline hides the banner without changing
            // the stored mode.
            hideBannerAd();
        }
    }

    /**
     * Clears the shared container and makes it INVISIBLE, so its layout space is kept rather than
     * collapsed. It also performs the lazy lookup when no loader has run yet. It has the same body
     * as hideNativeBannerAd and hideNativeAd.
     */
    public void hideBannerAd()
    {
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
            // Only a VISIBLE container is switched, so a container set to GONE elsewhere stays
            // GONE.
            if (bannerContainer.getVisibility() == View.VISIBLE)
                bannerContainer.setVisibility(View.INVISIBLE);
        } else
        {
            // First use of the container in this activity: it is cached here so later calls skip
            // findViewById.
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            bannerContainer.removeAllViews();
            if (bannerContainer.getVisibility() == View.VISIBLE)
                bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    // LOAD FACEBOOK BANNER AD
    private void loadFacebookBannerAd(final boolean isRetry)
    {
        // isRetry marks a second attempt. When an attempt with isRetry true fails, the listener
        // hides the container instead of loading again, so each failure chain started here has at
        // most two loads.
        Logger.log(logTag, "Banner loadFacebookBannerAdd::isRetry>>" + isRetry);
        // The layer-type adjustment below runs only on the first lookup, so it is applied once per
        // container rather than on every load.
        if (bannerContainer == null)
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try
            {
                // Devices on API level 21, or whose model name contains "nexus", draw the
                // container with a software layer. If the layout has no adLayout view, the
                // resulting NullPointerException is caught and logged, and the null checks below
                // skip all container work.
                boolean isNexus5 = (Build.VERSION.SDK_INT == 21);
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isNexus5 || isNexus)
                {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e)
            {
                Logger.logError(e);
            }
        }

        if (bannerContainer != null)
        {
            // The minimum height is 58dp converted to pixels and truncated. For example, at
            // density 2.625 this is 152.25, stored as 152. The Facebook border drawable replaces
            // whatever background an earlier Google load left.
            bannerContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, getResources().getDisplayMetrics()));
            bannerContainer.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        // The is_tablet resource picks the 90-high banner on tablets and the 50-high one
        // elsewhere.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        // A new Facebook view is created on every call and stored in fbBannerAd, which the error
        // listener and onDestroy read later.
        fbBannerAd = new AdView(getActivityRef(), new AdConfig().getFacebookBannerId(getActivityRef()), isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        fbBannerAd.setAdListener(new AdListener()
        {

            @Override
            public void onLoggingImpression(Ad ad)
            {
                Logger.log(logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
                logAdEvent("Facebook", "Banner Impression");
            }

            // Failure path: the failed view is released, the error is counted, and the listener
            // then either retries once or hands over to Google.
            @Override
            public void onError(Ad ad, AdError adError)
            {
                try
                {
                    Logger.log(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.log(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorCode());

                    logAdEvent("Banner", adError.getErrorMessage());
                    logAdEvent("Facebook", "Banner Failed To ReceiveAd");
                    // The field is destroyed and nulled so onDestroy does not release the same
                    // view a second time.
                    if (fbBannerAd != null)
                    {
                        fbBannerAd.destroy();
                        fbBannerAd = null;
                    }
                    // The container is emptied even if a fallback follows, because every fallback
                    // loader adds its own view.
                    if (bannerContainer != null)
                    {
                        bannerContainer.removeAllViews();
                    }

                    Logger.log(logTag, "Banner loadFacebookBannerAdd::onError>>" + isRetry);

                    // The Facebook error count goes up before the fallback decision, so it grows
                    // on every failed attempt, including retries.
                    AdConfigManager.incrementFacebookBannerAdError(getActivityRef());

                    // Only a first attempt looks for another load; a failed retry ends at
                    // hideBannerAd.
                    if (!isRetry)
                    {
                        // Modes 1 and 2 have both networks, so a first failure switches to Google
                        // with isRetry true. Any other mode (in practice 3) retries Facebook once.
                        // Example: in mode 3, a first failure calls this loader with true, and a
                        // second failure hides the banner.
                        if (AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) != 2)
                        {
                            logAdEvent("Facebook", "Banner Add Retry");
                            loadFacebookBannerAd(true);
                        } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                        {
                            loadGoogleBannerAd(true);
                        } else
                        {
                            // Google cannot be tried because its ID is empty, and this is counted
                            // as a Google error before the banner is hidden.
                            AdConfigManager.incrementGoogleBannerAdError(getActivityRef());
                            hideBannerAd();
                        }
                    } else
                    {
                        // Second failure in a row: the chain ends with an empty, invisible
                        // container.
                        hideBannerAd();
                    }
                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Logger.log(logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
                // Each successful load from either network bumps the banner load count through
                // AdConfigManager.
                AdConfigManager.incrementBannerLoadingCount(getActivityRef());
                logAdEvent("Facebook", "Banner Add Displayed");
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                Logger.log(logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                logAdEvent("Facebook", "Banner Add Clicked");
            }
        });
        // The load is asynchronous. The view is added below straight away, so the ad appears in
        // place when the SDK finishes.
        fbBannerAd.loadAd();

        // The container is shown before the ad arrives; on failure the error listener empties it
        // again.
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
            bannerContainer.addView(fbBannerAd);
            if (bannerContainer.getVisibility() == View.INVISIBLE)
                bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    // LOAD GOOGLE BANNER AD
    private void loadGoogleBannerAd(final boolean isRetry)
    {
        // isRetry true is set both for a retry after a Google failure and for fallbacks from
        // Facebook or the native banner loaders. In every case it selects the fixed BANNER size
        // and stops further retries.
        Logger.log(logTag, "Banner loadGoogleBannerAdd:" + isRetry);

        if (bannerContainer == null)
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try
            {
                boolean isNexus5 = (Build.VERSION.SDK_INT == 21);
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isNexus5 || isNexus)
                {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e)
            {
                Logger.logError(e);
            }
        }
        if (bannerContainer != null)
        {
            // 50dp minimum height and a transparent background, replacing the Facebook border in
            // case the previous occupant was a Facebook ad.
            bannerContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            bannerContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        // The SDK is initialized with the app ID only when one is configured. It runs on every
        // banner load, not once.
        if (new AdConfig().getGoogleAppId(getActivityRef()).length() != 0)
        {
            MobileAds.initialize(getActivityRef(), new AdConfig().getGoogleAppId(getActivityRef()));
        }

        // Each call builds a fresh AdMob view bound to the attached activity.
        adMobBannerAd = new com.google.android.gms.ads.AdView(getActivityRef());
        adMobBannerAd.setAdUnitId(new AdConfig().getGoogleBannerId(getActivityRef()));
        // First attempts use SMART_BANNER, which adapts to the screen width. Retries and fallbacks
        // use the fixed 320x50 BANNER size.
        if (isRetry)
        {
            adMobBannerAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else
        {
            adMobBannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        adMobBannerAd.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            // Mirrors the Facebook error flow: release the view, empty the container, count the
            // error, then retry or fall back once.
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                try
                {
                    Logger.log(logTag, "Banner loadGoogleBannerAdd AdError:" + errorCode);
                    logAdEvent("Banner", errorCode + "");
                    logAdEvent("Admob", "Banner Failed To ReceiveAd");
                    if (adMobBannerAd != null)
                    {
                        adMobBannerAd.destroy();
                        adMobBannerAd = null;
                    }
                    if (bannerContainer != null)
                    {
                        bannerContainer.removeAllViews();
                    }

                    Logger.log(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + isRetry);

                    AdConfigManager.incrementGoogleBannerAdError(getActivityRef());

                    if (!isRetry)
                    {
                        // Modes 1 and 2 switch to Facebook; any other mode retries Google with
                        // isRetry true. Example: in mode 4, two Google failures in a row end at
                        // hideBannerAd.
                        if (AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "banner_add_data", 1) != 2)
                        {
                            logAdEvent("Admob", "Banner Add Retry");
                            loadGoogleBannerAd(true);
                        } else if (new AdConfig().getFacebookBannerId(getActivityRef()).length() != 0)
                        {
                            loadFacebookBannerAd(true);
                        } else
                        {
                            // No Facebook ID is available for the fallback; it is counted as a
                            // Facebook error and the banner is hidden.
                            AdConfigManager.incrementFacebookBannerAdError(getActivityRef());
                            hideBannerAd();
                        }
                    } else
                    {
                        hideBannerAd();
                    }
                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                Logger.log(logTag, "Banner loadGoogleBannerAdd:onAdLoaded");
                // Shares the banner load counter with the Facebook path, so successes from both
                // networks count together.
                AdConfigManager.incrementBannerLoadingCount(getActivityRef());
                logAdEvent("Admob", "Banner Add Displayed");
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
                Logger.log(logTag, "Banner loadGoogleBannerAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
                Logger.log(logTag, "Banner loadGoogleBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression()
            {
                super.onAdImpression();
                Logger.log(logTag, "Banner loadGoogleBannerAdd:onAdImpression");
                logAdEvent("Admob", "Banner Impression");
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                Logger.log(logTag, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            @Override
            public void onAdClicked()
            {
                super.onAdClicked();
                Logger.log(logTag, "Banner loadGoogleBannerAdd:onAdClicked");
                logAdEvent("Admob", "Banner Add Clicked");
            }
        });
        // Every AdMob request is built by buildAdRequest, so all of them carry the same extras and
        // test device.
        adMobBannerAd.loadAd(buildAdRequest());

        // As with Facebook, the view is inserted and the container made visible before the load
        // result is known.
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
            bannerContainer.addView(adMobBannerAd);
            if (bannerContainer.getVisibility() == View.INVISIBLE)
                bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same mode scheme as loadBannerAd, read from native_banner_add_data and its own rotation
     * keys. Modes 1, 2 and 4 differ in their empty-ID case: they store 0 but still try a Google
     * plain banner once, with isRetry true, before later calls only hide.
     */
    public void loadNativeBannerAd()
    {
        if (AppUtils.isNetworkAvailable(getActivityRef()))
        {
            Logger.log(logTag, "NativeBanner loadNativeBannerAd native_banner_add_data:" + AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1));
            if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 1)
            {
                if ((new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0 && new AdConfig().getFacebookNativeBannerId(getActivityRef()).length() != 0))
                {
                    if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_native_banner_add_data", false))
                    {
                        // Counter default 1 and divisor default 2, as for banners. Example: with
                        // divisor 2, count 5 loads Google and count 6 loads Facebook in mode 1.
                        int native_banner_ad_loading_generate_count = AppUtils.loadIntPref(getActivityRef(), "native_banner_ad_loading_generate_count", 1);
                        int native_banner_ad_percentage = AppUtils.loadIntPref(getActivityRef(), "native_banner_ad_percentage", 2);
                        Logger.log(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_loading_generate_count>>" + native_banner_ad_loading_generate_count);
                        Logger.log(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_percentage>>" + native_banner_ad_percentage);
                        if ((native_banner_ad_loading_generate_count % native_banner_ad_percentage) != 0)
                        {
                            loadGoogleNativeBannerAd(false);
                        } else
                        {
                            loadFacebookNativeBannerAd(false);
                        }
                    } else
                    {
                        loadGoogleNativeBannerAd(false);
                    }
                } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                {
                    loadGoogleNativeBannerAd(false);
                } else if (new AdConfig().getFacebookNativeBannerId(getActivityRef()).length() != 0)
                {
                    loadFacebookNativeBannerAd(false);
                } else
                {
                    // Storing 0 means only this call gets the banner fallback. The next call
                    // matches none of modes 1 to 4 and goes straight to hideNativeBannerAd.
                    AppUtils.saveIntPref(getActivityRef(), "native_banner_add_data", 0);
                    if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                    {
                        // The fallback banner is passed isRetry true, so it loads at the fixed
                        // BANNER size and hides on failure instead of retrying.
                        loadGoogleBannerAd(true);
                    } else
                    {
                        hideNativeBannerAd();
                    }
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 2)
            {
                if ((new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0 && new AdConfig().getFacebookNativeBannerId(getActivityRef()).length() != 0))
                {
                    if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_native_banner_add_data", false))
                    {
                        int native_banner_ad_loading_generate_count = AppUtils.loadIntPref(getActivityRef(), "native_banner_ad_loading_generate_count", 1);
                        int native_banner_ad_percentage = AppUtils.loadIntPref(getActivityRef(), "native_banner_ad_percentage", 2);
                        Logger.log(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_loading_generate_count>>" + native_banner_ad_loading_generate_count);
                        Logger.log(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_percentage>>" + native_banner_ad_percentage);
                        // Mode 2 inverts the test: a nonzero remainder picks Facebook. With
                        // divisor 2, odd counts go to Facebook and even counts to Google.
                        if ((native_banner_ad_loading_generate_count % native_banner_ad_percentage) != 0)
                        {
                            loadFacebookNativeBannerAd(false);
                        } else
                        {
                            loadGoogleNativeBannerAd(false);
                        }
                    } else
                    {
                        loadFacebookNativeBannerAd(false);
                    }
                } else if (new AdConfig().getFacebookNativeBannerId(getActivityRef()).length() != 0)
                {
                    loadFacebookNativeBannerAd(false);
                } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                {
                    loadGoogleNativeBannerAd(false);
                } else
                {
                    AppUtils.saveIntPref(getActivityRef(), "native_banner_add_data", 0);
                    if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleBannerAd(true);
                    } else
                    {
                        hideNativeBannerAd();
                    }
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 3)
            {
                // Mode 3 is Facebook only. With no Facebook native banner ID it stores 0 and
                // hides, and it does not try the Google banner fallback.
                if (new AdConfig().getFacebookNativeBannerId(getActivityRef()).length() != 0)
                {
                    loadFacebookNativeBannerAd(false);
                } else
                {
                    AppUtils.saveIntPref(getActivityRef(), "native_banner_add_data", 0);
                    hideNativeBannerAd();
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 4)
            {
                // Mode 4 is Google only; if its native banner ID is empty it tries the plain
                // Google banner this one time.
                if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                {
                    loadGoogleNativeBannerAd(false);
                } else
                {
                    AppUtils.saveIntPref(getActivityRef(), "native_banner_add_data", 0);
                    if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleBannerAd(true);
                    } else
                    {
                        hideNativeBannerAd();
                    }
                }
            } else
            {
                // Any other stored value resets to 0 and hides.
                AppUtils.saveIntPref(getActivityRef(), "native_banner_add_data", 0);
                hideNativeBannerAd();
            }
        } else
        {
            hideNativeBannerAd();
        }
    }

    /**
     * Identical to hideBannerAd. It also performs the first lookup of the shared container when no
     * loader has set it yet.
     */
    public void hideNativeBannerAd()
    {
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
            if (bannerContainer.getVisibility() == View.VISIBLE)
                bannerContainer.setVisibility(View.INVISIBLE);
        } else
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            bannerContainer.removeAllViews();
            if (bannerContainer.getVisibility() == View.VISIBLE)
                bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    // LOAD FACEBOOK NATIVE BANNER AD
    private void loadFacebookNativeBannerAd(final boolean isRetry)
    {
        // Unlike the banner loaders, nothing is added to the container until onAdLoaded renders
        // the ad, so the previous contents stay in place while this load runs.
        Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd::isRetry>>" + isRetry);

        if (bannerContainer == null)
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try
            {
                boolean isNexus5 = (Build.VERSION.SDK_INT == 21);
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isNexus5 || isNexus)
                {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e)
            {
                Logger.logError(e);
            }
        }
        if (bannerContainer != null)
        {
            // 108dp minimum height for the native banner. For example, at density 2.0 this gives
            // 216 pixels.
            bannerContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, getResources().getDisplayMetrics()));
            bannerContainer.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }
        // A new NativeBannerAd is created for each call and stored in the field that onAdLoaded
        // and the error listener read.
        fbNativeBannerAd = new NativeBannerAd(getActivityRef(), new AdConfig().getFacebookNativeBannerId(getActivityRef()));
        fbNativeBannerAd.setAdListener(new NativeAdListener()
        {

            @Override
            public void onMediaDownloaded(Ad ad)
            {
                Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd : onMediaDownloaded");
            }

            // Failure path with a third tier: after Google native banner, modes 1, 2 and 4 may
            // still end with a plain Google banner.
            @Override
            public void onError(Ad ad, AdError adError)
            {
                try
                {
                    Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorCode());

                    logAdEvent("Native Banner", adError.getErrorMessage());
                    logAdEvent("Facebook", "Native Banner Failed To ReceiveAd");

                    // unregisterView runs before destroy so any view registered for the ad is
                    // released first.
                    if (fbNativeBannerAd != null)
                    {
                        fbNativeBannerAd.unregisterView();
                        fbNativeBannerAd.destroy();
                        fbNativeBannerAd = null;
                    }

                    if (bannerContainer != null)
                    {
                        bannerContainer.removeAllViews();
                    }

                    Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdFailedToLoad>>" + isRetry);

                    // Counted on every failed attempt, first or retry.
                    AdConfigManager.incrementFacebookNativeBannerAdError(getActivityRef());

                    if (!isRetry)
                    {
                        // Modes 1 and 2 hand over to the Google native banner with isRetry true;
                        // any other mode retries Facebook once.
                        if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) != 2)
                        {
                            logAdEvent("Facebook", "Native Banner Add Retry");
                            loadFacebookNativeBannerAd(true);
                        } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                        {
                            loadGoogleNativeBannerAd(true);
                        } else
                        {
                            // With no Google native banner ID, this is counted as a Google native
                            // banner error. Modes 1, 2 and 4 then try the plain Google banner, and
                            // other modes hide the container.
                            AdConfigManager.incrementGoogleNativeBannerAdError(getActivityRef());
                            if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 1 || AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 2 || AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 4)
                            {
                                if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                                {
                                    loadGoogleBannerAd(true);
                                } else
                                {
                                    hideNativeBannerAd();
                                }
                            } else
                            {
                                hideNativeBannerAd();
                            }
                        }
                    } else
                    {
                        // Second failure in a row. Modes 1, 2 and 4 end with a plain Google banner
                        // attempt if its ID is set, while mode 3 hides. Example: in mode 3, two
                        // Facebook failures call hideNativeBannerAd.
                        if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 1 || AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 2 || AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) == 4)
                        {
                            if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                            {
                                loadGoogleBannerAd(true);
                            } else
                            {
                                hideNativeBannerAd();
                            }
                        } else
                        {
                            hideNativeBannerAd();
                        }
                    }
                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd : onAdsLoaded");
                try
                {
                    logAdEvent("Facebook", "Native Banner Add Displayed");

                    // The load count goes up before rendering, so it increases even if rendering
                    // then throws.
                    AdConfigManager.incrementNativeBannerLoadingCount(getActivityRef());

                    // The check reads the field, not the callback's ad argument, so it tests
                    // whichever instance the most recent call stored.
                    if (fbNativeBannerAd != null && fbNativeBannerAd.isAdLoaded())
                    {
                        // Registration is dropped before a new view is rendered for the same ad.
                        fbNativeBannerAd.unregisterView();

                        // The container is not null-checked here; if it is null, the exception is
                        // caught and logged below and nothing is shown.
                        bannerContainer.removeAllViews();
                        NativeAdViewAttributes bannerAdViewAttributes = new NativeAdViewAttributes(getActivityRef())
                                .setBackgroundColor(Color.WHITE)
                                .setTitleTextColor(0xff4e5665)
                                .setDescriptionTextColor(0xff90949c)
                                .setButtonBorderColor(0xff4080ff)
                                .setButtonTextColor(0xff4080ff)
                                .setButtonColor(Color.WHITE);

                        // HEIGHT_100 selects the 100-high native banner template that render
                        // builds.
                        NativeBannerAdView.Type type = NativeBannerAdView.Type.HEIGHT_100;
                        View adView = NativeBannerAdView.render(getActivityRef(), fbNativeBannerAd, type, bannerAdViewAttributes);

                        // The rendered view goes in at index 0, and the container is shown
                        // unconditionally, including from GONE.
                        bannerContainer.addView(adView, 0);
                        bannerContainer.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdClicked");
                logAdEvent("Facebook", "Native Banner Add Clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                Logger.log(logTag, "NativeBanner loadFacebookNativeBannerAdd:onLoggingImpression");
                logAdEvent("Facebook", "Native Banner Impression");
            }
        });
        // Rendering and showing happen only in the onAdLoaded callback above.
        fbNativeBannerAd.loadAd();
    }

    // LOAD GOOGLE NATIVE BANNER AD

    private void loadGoogleNativeBannerAd(final boolean isRetry)
    {
        // When called with isRetry true, as a fallback from loadFacebookNativeBannerAd or
        // loadNativeAd, a failure skips straight to the plain Google banner or hides.
        Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:" + isRetry);

        if (bannerContainer == null)
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try
            {
                boolean isNexus5 = (Build.VERSION.SDK_INT == 21);
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isNexus5 || isNexus)
                {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e)
            {
                Logger.logError(e);
            }
        }
        if (bannerContainer != null)
        {
            // 100dp minimum height and a transparent background to match the LARGE_BANNER size
            // used below.
            bannerContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
            bannerContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        // Same conditional SDK initialization as the banner loader, repeated on every call.
        if (new AdConfig().getGoogleAppId(getActivityRef()).length() != 0)
        {
            MobileAds.initialize(getActivityRef(), new AdConfig().getGoogleAppId(getActivityRef()));
        }

        adMobNativeBannerAd = new com.google.android.gms.ads.AdView(getActivityRef());
        adMobNativeBannerAd.setAdUnitId(new AdConfig().getGoogleNativeBannerId(getActivityRef()));
        // The size is LARGE_BANNER (320x100) whether or not this is a retry.
        adMobNativeBannerAd.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        adMobNativeBannerAd.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            // Failure path: release the view, empty the container, count the error, then fall back
            // through Facebook native banner and plain Google banner.
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                try
                {
                    Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd AdError:" + errorCode);
                    logAdEvent("Native Banner", errorCode + "");
                    logAdEvent("Admob", "Native Banner Failed To ReceiveAd");
                    if (adMobNativeBannerAd != null)
                    {
                        adMobNativeBannerAd.destroy();
                        adMobNativeBannerAd = null;
                    }
                    if (bannerContainer != null)
                    {
                        bannerContainer.removeAllViews();
                    }
                    Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdFailedToLoad>>" + isRetry);

                    AdConfigManager.incrementGoogleNativeBannerAdError(getActivityRef());

                    // First failure: modes 1 and 2 go to Facebook native banner, and any other
                    // mode retries Google. Without a Facebook ID the Facebook error is counted and
                    // the plain banner is tried.
                    if (!isRetry)
                    {
                        if (AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "native_banner_add_data", 1) != 2)
                        {
                            logAdEvent("Admob", "Native Banner Add Retry");
                            loadGoogleNativeBannerAd(true);
                        } else if (new AdConfig().getFacebookNativeBannerId(getActivityRef()).length() != 0)
                        {
                            loadFacebookNativeBannerAd(true);
                        } else
                        {
                            AdConfigManager.incrementFacebookNativeBannerAdError(getActivityRef());
                            if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                            {
                                loadGoogleBannerAd(true);
                            } else
                            {
                                hideNativeBannerAd();
                            }
                        }
                    } else
                    {
                        // Last tier for every mode: a plain Google banner if configured, otherwise
                        // hide. Example: loadNativeAd in mode 4 with no native ID calls this
                        // loader with true; a failure here tries loadGoogleBannerAd(true), and a
                        // failure there hides.
                        if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                        {
                            loadGoogleBannerAd(true);
                        } else
                        {
                            hideNativeBannerAd();
                        }
                    }
                } catch (Exception e)
                {
                    Logger.logError(e);
                }

            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLoaded");
                logAdEvent("Admob", "Native Banner Add Displayed");

                // The native banner count rises for Google successes too, shared with the Facebook
                // path.
                AdConfigManager.incrementNativeBannerLoadingCount(getActivityRef());

                // Only INVISIBLE is switched back here; the container was already made visible
                // when the view was added.
                if (bannerContainer != null && bannerContainer.getVisibility() == View.INVISIBLE)
                    bannerContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
                Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
                Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression()
            {
                super.onAdImpression();
                Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdImpression");
                logAdEvent("Admob", "Native Banner Impression");
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClosed");
            }

            @Override
            public void onAdClicked()
            {
                super.onAdClicked();
                Logger.log(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClicked");
                logAdEvent("Admob", "Native Banner Add Clicked");
            }
        });
        adMobNativeBannerAd.loadAd(buildAdRequest());

        // The view is inserted and shown before the load completes, the same as the other AdMob
        // loaders.
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
            bannerContainer.addView(adMobNativeBannerAd);
            if (bannerContainer.getVisibility() == View.INVISIBLE)
                bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    // NATIVE AD
    public void loadNativeAd()
    {
        // Fills the container with a native ad using the add_data mode. It has no rotation
        // counter: in mode 1 the check_previous_load_native_add_data flag only decides which
        // network goes first. Every chain can end at the Google native banner and then the plain
        // Google banner, both with isRetry true. Unlike the banner loaders, this method never
        // writes add_data, so the stored mode is kept.
        if (AppUtils.isNetworkAvailable(getActivityRef()))
        {
            Logger.log(logTag, "Native loadNativeAd add_data:" + AppUtils.loadIntPref(getActivityRef(), "add_data", 1));
            Logger.log(logTag, "Native loadNativeAd check_previous_load_native_add_data:" + AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_native_add_data", false));
            // Mode 1: the order is chosen by the flag below (default false).
            if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 1)
            {
                // Flag true: Facebook native first, then Google native, Google native banner,
                // plain Google banner, and hide if no ID is set.
                if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_native_add_data", false))
                {
                    if (new AdConfig().getFacebookNativeId(getActivityRef()).length() != 0)
                    {
                        loadFacebookNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeBannerAd(true);
                    } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleBannerAd(true);
                    } else
                    {
                        hideNativeAd();
                    }
                } else
                {
                    // Flag false: Google native first, then Facebook native, then the same two
                    // Google banner fallbacks.
                    if (new AdConfig().getGoogleNativeId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeAd(false);
                    } else if (new AdConfig().getFacebookNativeId(getActivityRef()).length() != 0)
                    {
                        loadFacebookNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeBannerAd(true);
                    } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleBannerAd(true);
                    } else
                    {
                        hideNativeAd();
                    }
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 2)
            {
                // Mode 2 takes the same Facebook-first order under both values of the flag.
                if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_native_add_data", false))
                {
                    if (new AdConfig().getFacebookNativeId(getActivityRef()).length() != 0)
                    {
                        loadFacebookNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeBannerAd(true);
                    } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleBannerAd(true);
                    } else
                    {
                        hideNativeAd();
                    }
                } else
                {
                    if (new AdConfig().getFacebookNativeId(getActivityRef()).length() != 0)
                    {
                        loadFacebookNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleNativeBannerAd(true);
                    } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                    {
                        loadGoogleBannerAd(true);
                    } else
                    {
                        hideNativeAd();
                    }
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 3)
            {
                // Mode 3 tries only Facebook native and hides if its ID is empty. No banner
                // fallback is tried at this stage, though the Facebook error listener may still
                // use one.
                if (new AdConfig().getFacebookNativeId(getActivityRef()).length() != 0)
                {
                    loadFacebookNativeAd(false);
                } else
                {
                    hideNativeAd();
                }
            } else if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 4)
            {
                // Mode 4 never tries Facebook: Google native, then Google native banner, then
                // plain Google banner.
                if (new AdConfig().getGoogleNativeId(getActivityRef()).length() != 0)
                {
                    loadGoogleNativeAd(false);
                } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                {
                    loadGoogleNativeBannerAd(true);
                } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                {
                    loadGoogleBannerAd(true);
                } else
                {
                    hideNativeAd();
                }
            } else
            {
                // Any other stored value hides the container without resetting the preference.
                hideNativeAd();
            }
        } else
        {
            hideNativeAd();
        }
    }

    /**
     * Identical to hideBannerAd; it also performs the first lookup of the shared container when no
     * loader has run yet.
     */
    public void hideNativeAd()
    {
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
            if (bannerContainer.getVisibility() == View.VISIBLE)
                bannerContainer.setVisibility(View.INVISIBLE);
        } else
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            bannerContainer.removeAllViews();
            if (bannerContainer.getVisibility() == View.VISIBLE)
                bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    // LOAD FACEBOOK NATIVE AD

    private void loadFacebookNativeAd(final boolean isRetry)
    {
        // As with the native banner, the container is filled only in onAdLoaded. A second failure
        // (isRetry true) always moves to the Google banner fallbacks or hides and never loads
        // Facebook again.
        Logger.log(logTag, "NativeAd loadFacebookNativeAdd::isRetry>>" + isRetry);

        if (bannerContainer == null)
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try
            {
                boolean isNexus5 = (Build.VERSION.SDK_INT == 21);
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isNexus5 || isNexus)
                {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e)
            {
                Logger.logError(e);
            }
        }
        if (bannerContainer != null)
        {
            // 308dp minimum height. For example, at density 3.0 this gives 924 pixels.
            bannerContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 308, getResources().getDisplayMetrics()));
            bannerContainer.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        // A new NativeAd is created for each call and stored in the field that the listeners read.
        fbNativeAd = new NativeAd(getActivityRef(), new AdConfig().getFacebookNativeId(getActivityRef()));
        fbNativeAd.setAdListener(new NativeAdListener()
        {

            @Override
            public void onMediaDownloaded(Ad ad)
            {
                Logger.log(logTag, "NativeAd loadFacebookNativeAdd : onMediaDownloaded");
            }

            // This failure path counts no error through AdConfigManager, unlike the banner and
            // native banner loaders.
            @Override
            public void onError(Ad ad, AdError adError)
            {
                try
                {
                    Logger.log(logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorMessage());
                    Logger.log(logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorCode());

                    logAdEvent("Native", adError.getErrorMessage());
                    logAdEvent("Facebook", "Native Failed To ReceiveAd");

                    // The container is not emptied here. The Google fallbacks clear it when they
                    // add their own view, and hideNativeAd clears it when nothing is left.
                    if (fbNativeAd != null)
                    {
                        fbNativeAd.unregisterView();
                        fbNativeAd.destroy();
                        fbNativeAd = null;
                    }

                    if (!isRetry)
                    {
                        // Modes 1 and 2 go to Google native with isRetry true; any other mode
                        // retries Facebook once.
                        if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "add_data", 1) != 2)
                        {
                            logAdEvent("Facebook", "Native Add Retry");
                            loadFacebookNativeAd(true);
                        } else if (new AdConfig().getGoogleNativeId(getActivityRef()).length() != 0)
                        {
                            loadGoogleNativeAd(true);
                        } else
                        {
                            // With no Google native ID, modes 1 to 3 continue to the Google native
                            // banner and then the plain banner; mode 4 hides.
                            if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 1 || AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 2 || AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 3)
                            {
                                if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                                {
                                    loadGoogleNativeBannerAd(true);
                                } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                                {
                                    loadGoogleBannerAd(true);
                                } else
                                {
                                    hideNativeAd();
                                }
                            } else
                            {
                                hideNativeAd();
                            }
                        }
                    } else
                    {
                        // After a retried failure, modes 1 to 3 try the Google native banner, then
                        // the plain banner, then hide. Example: in mode 3, two Facebook failures
                        // call loadGoogleNativeBannerAd(true); if that also fails it tries
                        // loadGoogleBannerAd(true), and then hides.
                        if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 1 || AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 2 || AppUtils.loadIntPref(getActivityRef(), "add_data", 1) == 3)
                        {
                            if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                            {
                                loadGoogleNativeBannerAd(true);
                            } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                            {
                                loadGoogleBannerAd(true);
                            } else
                            {
                                hideNativeAd();
                            }
                        } else
                        {
                            hideNativeAd();
                        }
                    }

                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Logger.log(logTag, "NativeAd loadFacebookNativeAdd : onAdsLoaded");
                try
                {
                    logAdEvent("Facebook", "Native Add Displayed");

                    // The check reads the field, so it applies to whichever NativeAd the latest
                    // call stored.
                    if (fbNativeAd != null && fbNativeAd.isAdLoaded())
                    {
                        fbNativeAd.unregisterView();

                        bannerContainer.removeAllViews();

                        NativeAdViewAttributes bannerAdViewAttributes = new NativeAdViewAttributes(getActivityRef())
                                .setBackgroundColor(Color.WHITE)
                                .setTitleTextColor(0xff4e5665)
                                .setDescriptionTextColor(0xff90949c)
                                .setButtonBorderColor(0xff4080ff)
                                .setButtonTextColor(0xff4080ff)
                                .setButtonColor(Color.WHITE);

                        // render builds a full native ad view from the loaded ad and the attribute
                        // colours.
                        View adView = NativeAdView.render(getActivityRef(), fbNativeAd, bannerAdViewAttributes);

                        // the real height is set afterwards by resizeAdView
                        bannerContainer.addView(adView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                0));
                        // Shown unconditionally, including from GONE.
                        bannerContainer.setVisibility(View.VISIBLE);

                        // The view was added with height 0 above; resizeAdView sets its real
                        // height.
                        resizeAdView(adView);
                    }
                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                Logger.log(logTag, "NativeAd loadFacebookNativeAdd:onAdClicked");
                logAdEvent("Facebook", "Native Add Clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                Logger.log(logTag, "NativeAd loadFacebookNativeAdd:onLoggingImpression");
                logAdEvent("Facebook", "Native Impression");
            }
        });
        fbNativeAd.loadAd();
    }

    // This method sets a fixed height of 300dp for the provided ad view.
    private void resizeAdView(View adView)
    {
        // Safety Check: Make sure we pass a good instance of the view.
        if (adView == null)
        {
            // A null view is ignored so the onAdLoaded callback can go on without a crash.
            return;
        }

        // Set a fixed height for the ad view with the desired ad height in DP.
        ViewGroup.LayoutParams adParams = adView.getLayoutParams();
        // Uses the system display density rather than the activity's, truncated to int. For
        // example, density 3.0 gives 900 pixels and density 2.625 gives 787. getLayoutParams is
        // non-null here only because the caller added the view with explicit LayoutParams.
        adParams.height = (int) (Resources.getSystem().getDisplayMetrics().density
                * 300);
        adView.setLayoutParams(adParams);
        // requestLayout makes the new height take effect on the next layout pass.
        adView.requestLayout();
    }

    // LOAD GOOGLE NATIVE AD
    private void loadGoogleNativeAd(final boolean isRetry)
    {
        // Shows a 300x250 MEDIUM_RECTANGLE AdMob view in the native slot. Unlike the banner
        // loaders, this method does not call MobileAds.initialize, and its onAdLoaded counts no
        // loads.
        Logger.log(logTag, "NativeAd loadGoogleNativeAdd:" + isRetry);

        if (bannerContainer == null)
        {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try
            {
                boolean isNexus5 = (Build.VERSION.SDK_INT == 21);
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isNexus5 || isNexus)
                {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e)
            {
                Logger.logError(e);
            }
        }
        if (bannerContainer != null)
        {
            // 250dp minimum height, matching the rectangle's 250dp height, with a transparent
            // background.
            bannerContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
            bannerContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        adMobNativeAd = new com.google.android.gms.ads.AdView(getActivityRef());
        adMobNativeAd.setAdUnitId(new AdConfig().getGoogleNativeId(getActivityRef()));
        adMobNativeAd.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adMobNativeAd.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                try
                {
                    Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + errorCode);
                    logAdEvent("Native", errorCode + "");
                    logAdEvent("Admob", "Native Failed To ReceiveAd");
                    if (adMobNativeAd != null)
                    {
                        adMobNativeAd.destroy();
                        adMobNativeAd = null;
                    }
                    if (bannerContainer != null)
                    {
                        bannerContainer.removeAllViews();
                    }

                    Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + isRetry);

                    // First failure: modes 1 and 2 try Facebook native, then Google native banner,
                    // then plain banner, then hide. Any other mode retries Google native with
                    // isRetry true.
                    if (!isRetry)
                    {
                        if (AppUtils.loadIntPref(getActivityRef(), "add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "add_data", 1) != 2)
                        {
                            logAdEvent("Admob", "Native Add Retry");
                            loadGoogleNativeAd(true);
                        } else if (new AdConfig().getFacebookNativeId(getActivityRef()).length() != 0)
                        {
                            loadFacebookNativeAd(true);
                        } else if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                        {
                            loadGoogleNativeBannerAd(true);
                        } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                        {
                            loadGoogleBannerAd(true);
                        } else
                        {
                            hideNativeAd();
                        }
                    } else
                    {
                        // Second failure: Google native banner, then plain Google banner, then
                        // hide, with no further native attempt.
                        if (new AdConfig().getGoogleNativeBannerId(getActivityRef()).length() != 0)
                        {
                            loadGoogleNativeBannerAd(true);
                        } else if (new AdConfig().getGoogleBannerId(getActivityRef()).length() != 0)
                        {
                            loadGoogleBannerAd(true);
                        } else
                        {
                            hideNativeAd();
                        }
                    }

                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdLoaded");
                logAdEvent("Admob", "Native Add Displayed");
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
                Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
                Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression()
            {
                super.onAdImpression();
                Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdImpression");
                logAdEvent("Admob", "Native Impression");
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdClosed");
            }

            @Override
            public void onAdClicked()
            {
                super.onAdClicked();
                Logger.log(logTag, "NativeAd loadGoogleNativeAdd:onAdClicked");
                logAdEvent("Admob", "Native Add Clicked");
            }
        });
        adMobNativeAd.loadAd(buildAdRequest());

        // The view is inserted and shown before the load finishes; the error listener empties the
        // container on failure.
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
            bannerContainer.addView(adMobNativeAd);
            if (bannerContainer.getVisibility() == View.INVISIBLE)
                bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        // super runs first, then each AdMob view that exists is resumed. The Facebook views have
        // no resume step.
        super.onResume();
        try
        {
            // Each field is null-checked because an ad kind may never have been loaded, or may
            // have been released after a failure.
            if (adMobBannerAd != null)
            {
                adMobBannerAd.resume();
            }
            if (adMobNativeBannerAd != null)
            {
                adMobNativeBannerAd.resume();
            }
            if (adMobNativeAd != null)
            {
                adMobNativeAd.resume();
            }
        } catch (Exception e)
        {
            Logger.logError(e);
        }
    }

    @Override
    protected void onPause()
    {
        // The AdMob views are paused before super.onPause, the reverse of the order used in
        // onResume.
        try
        {
            if (adMobBannerAd != null)
            {
                adMobBannerAd.pause();
            }
            if (adMobNativeBannerAd != null)
            {
                adMobNativeBannerAd.pause();
            }
            if (adMobNativeAd != null)
            {
                adMobNativeAd.pause();
            }
        } catch (Exception e)
        {
            Logger.logError(e);
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Runs when the user leaves the activity on their own, for example with the Home key. The
        // wait dialog is dismissed first.
        super.onUserLeaveHint();

        Logger.log(logTag, "onUserLeaveHint<<" + AppUtils.getContextName(getActivityRef()) + ">>");

        try
        {
            showProgressDialog(false);

            // With facebook_start_activity_ad on, onAdLoaded shows the Facebook interstitial as
            // soon as it loads, so it is destroyed and dropped when the user leaves.
            if (AppUtils.loadBooleanPref(getActivityRef(), "facebook_start_activity_ad", false))
            {
                if (fbInterstitialAd != null)
                {
                    fbInterstitialAd.destroy();
                    fbInterstitialAd = null;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases every ad and the dialog before super.onDestroy. Each field is nulled after
        // release so it is not touched again.
        try
        {
            Logger.log(logTag, "onDestroy");

            // The wait dialog is dismissed first, while its window is still attached to the
            // activity.
            showProgressDialog(false);

            if (bannerContainer != null)
            {
                bannerContainer.removeAllViews();
                bannerContainer = null;
            }

            if (fbBannerAd != null)
            {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }

            if (adMobBannerAd != null)
            {
                adMobBannerAd.destroy();
                adMobBannerAd = null;
            }

            if (fbNativeBannerAd != null)
            {
                fbNativeBannerAd.destroy();
                fbNativeBannerAd = null;
            }

            if (adMobNativeBannerAd != null)
            {
                adMobNativeBannerAd.destroy();
                adMobNativeBannerAd = null;
            }

            if (fbNativeAd != null)
            {
                fbNativeAd.destroy();
                fbNativeAd = null;
            }

            if (adMobNativeAd != null)
            {
                adMobNativeAd.destroy();
                adMobNativeAd = null;
            }

            if (fbInterstitialAd != null)
            {
                fbInterstitialAd.destroy();
                fbInterstitialAd = null;
            }

            // The AdMob interstitial is only nulled; no destroy call is made on it here.
            if (adMobInterstitialAd != null)
            {
                adMobInterstitialAd = null;
            }

        } catch (Exception e)
        {
            Logger.logError(e);
        }
        super.onDestroy();
        try
        {
            // After super.onDestroy, a garbage collection is requested; the runtime may ignore the
            // request.
            Runtime.getRuntime().gc();
        } catch (Exception e)
        {
            Logger.logError(e);
        }
    }

    /**
     * Preloads an interstitial when every gate passes, choosing the network from
     * interstitial_add_data with the same modes as the banner. The direct-ad counter is
     * incremented first, on every call, even when the gates then reject the load. Showing happens
     * in processDirectAd, or at once for Facebook when facebook_start_activity_ad is on.
     */
    public void loadInterstitialAd()
    {
        Logger.log(logTag, "Interstitial CheckProcessAd : Call");

        AdConfigManager.incrementDirectAdCounter(getActivityRef());

        Logger.log(logTag, "Interstitial CheckProcessAd canAdRewardVideoImpressionsInterval : " + AdConfigManager.canShowRewardedVideoAd(getActivityRef()));
        Logger.log(logTag, "Interstitial CheckProcessAd canAdImpressionsInterval : " + AdConfigManager.canShowInterstitialByImpressions(getActivityRef()));
        Logger.log(logTag, "Interstitial CheckProcessAd canShowDirectAd : " + AdConfigManager.canShowDirectAd(getActivityRef()));
        Logger.log(logTag, "Interstitial CheckProcessAd canShowDisplayActivityAd : " + AdConfigManager.canShowDisplayActivityAd(getActivityRef()));

        // All five conditions must hold: network available and the four AdConfigManager checks,
        // whose rules live in that class.
        if (AppUtils.isNetworkAvailable(getActivityRef()) && AdConfigManager.canShowDisplayActivityAd(getActivityRef()) && AdConfigManager.canShowRewardedVideoAd(getActivityRef()) && AdConfigManager.canShowInterstitialByImpressions(getActivityRef()) && AdConfigManager.canShowDirectAd(getActivityRef()))
        {
            Logger.log(logTag, "Interstitial preLoadInterstitialAd interstitial_add_data:" + AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1));
            // The whole dispatch is in try, so an exception, such as a zero divisor in the
            // remainder test, is caught and logged instead of reaching the caller.
            try
            {
                if (AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) == 1)
                {
                    if ((new AdConfig().getGoogleInterstitialId(getActivityRef()).length() != 0 && new AdConfig().getFacebookInterstitialId(getActivityRef()).length() != 0))
                    {
                        // Here the rotation flag defaults to true, unlike the banner and native
                        // banner flags, which default to false.
                        if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_add_data", true))
                        {
                            int add_data_loading_generate_count = AppUtils.loadIntPref(getActivityRef(), "interstitial_ad_loading_generate_count", 1);
                            int interstitial_ad_percentage = AppUtils.loadIntPref(getActivityRef(), "interstitial_ad_percentage", 2);
                            Logger.log(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_loading_generate_count>>" + add_data_loading_generate_count);
                            Logger.log(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);
                            // Example with the default divisor 2: count 7 leaves remainder 1 and
                            // preloads Google, while count 8 preloads Facebook.
                            if ((add_data_loading_generate_count % interstitial_ad_percentage) != 0)
                            {
                                loadGoogleInterstitialAd(false);
                            } else
                            {
                                loadFacebookInterstitialAd(false);
                            }
                        } else
                        {
                            loadGoogleInterstitialAd(false);
                        }
                    } else if (new AdConfig().getGoogleInterstitialId(getActivityRef()).length() != 0)
                    {
                        loadGoogleInterstitialAd(false);
                    } else if (new AdConfig().getFacebookInterstitialId(getActivityRef()).length() != 0)
                    {
                        loadFacebookInterstitialAd(false);
                    } else
                    {
                        // No ID configured: interstitials are disabled by storing 0, and there is
                        // no container to hide.
                        AppUtils.saveIntPref(getActivityRef(), "interstitial_add_data", 0);
                    }
                } else if (AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) == 2)
                {
                    if ((new AdConfig().getGoogleInterstitialId(getActivityRef()).length() != 0 && new AdConfig().getFacebookInterstitialId(getActivityRef()).length() != 0))
                    {
                        if (AppUtils.loadBooleanPref(getActivityRef(), "check_previous_load_add_data", true))
                        {
                            int add_data_loading_generate_count = AppUtils.loadIntPref(getActivityRef(), "interstitial_ad_loading_generate_count", 1);
                            int interstitial_ad_percentage = AppUtils.loadIntPref(getActivityRef(), "interstitial_ad_percentage", 2);
                            Logger.log(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_loading_generate_count>>" + add_data_loading_generate_count);
                            Logger.log(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);
                            // Mode 2 inverts the test: a nonzero remainder preloads Facebook.
                            if ((add_data_loading_generate_count % interstitial_ad_percentage) != 0)
                            {
                                loadFacebookInterstitialAd(false);
                            } else
                            {
                                loadGoogleInterstitialAd(false);
                            }
                        } else
                        {
                            loadFacebookInterstitialAd(false);
                        }
                    } else if (new AdConfig().getFacebookInterstitialId(getActivityRef()).length() != 0)
                    {
                        loadFacebookInterstitialAd(false);
                    } else if (new AdConfig().getGoogleInterstitialId(getActivityRef()).length() != 0)
                    {
                        loadGoogleInterstitialAd(false);
                    } else
                    {
                        AppUtils.saveIntPref(getActivityRef(), "interstitial_add_data", 0);
                    }
                } else if (AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) == 3)
                {
                    // Mode 3 is Facebook only; an empty ID disables interstitials.
                    if (new AdConfig().getFacebookInterstitialId(getActivityRef()).length() != 0)
                    {
                        loadFacebookInterstitialAd(false);
                    } else
                    {
                        AppUtils.saveIntPref(getActivityRef(), "interstitial_add_data", 0);
                    }
                } else if (AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) == 4)
                {
                    // Mode 4 is Google only; an empty ID disables interstitials.
                    if (new AdConfig().getGoogleInterstitialId(getActivityRef()).length() != 0)
                    {
                        loadGoogleInterstitialAd(false);
                    } else
                    {
                        AppUtils.saveIntPref(getActivityRef(), "interstitial_add_data", 0);
                    }
                } else
                {
                    // Any other value, including 0, stays disabled and nothing loads.
                    AppUtils.saveIntPref(getActivityRef(), "interstitial_add_data", 0);
                }
            } catch (Exception e)
            {
                Logger.logError(e);
            }

        }
    }

    // Shows a preloaded interstitial if one is ready, otherwise notifies the listener right away.
    public void processDirectAd(@NonNull AdCloseListener listener)
    {
        // The listener is always invoked exactly once on the paths here: either immediately, or
        // later by a close or dismiss callback after show().
        try
        {
            Logger.log(logTag, "Interstitial processDirectAd : Call");

            // When AdConfigManager.canShowRewardedVideoAd is false, nothing is shown and the
            // caller continues straight away.
            if (!AdConfigManager.canShowRewardedVideoAd(getActivityRef()))
            {
                listener.onAdCloseListener();
            } else if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded())
            {
                Logger.log(logTag, "Interstitial processDirectAd interstitialGooglePreLoadAd  Already Loaded");
                logAdEvent("Admob", "Interstitial Add Displayed");
                // The listener is stored before show() so the close callback can reach it.
                closeListener = listener;

                AdConfigManager.incrementInterstitialLoadingCount(getActivityRef());

                AdConfigManager.resetDirectAdCounter(getActivityRef());

                // The display time is saved under previous_load_add_timemills; the Facebook
                // auto-show path writes the same key.
                AppUtils.saveLongPref(getActivityRef(), "previous_load_add_timemills", System.currentTimeMillis());

                adMobInterstitialAd.show();
            } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated())
            {
                Logger.log(logTag, "Interstitial processDirectAd interstitialFacebookPreLoadAd  Already Loaded");
                logAdEvent("Facebook", "Interstitial Add Displayed");
                closeListener = listener;

                AdConfigManager.incrementInterstitialLoadingCount(getActivityRef());

                AdConfigManager.resetDirectAdCounter(getActivityRef());

                AppUtils.saveLongPref(getActivityRef(), "previous_load_add_timemills", System.currentTimeMillis());

                fbInterstitialAd.show();
            } else
            {
                Logger.log(logTag, "Interstitial processDirectAd isPreLoadInterstitialAd  Not Loaded");
                // Nothing is ready, so the caller is released immediately instead of waiting for a
                // load.
                listener.onAdCloseListener();
            }
        } catch (Exception e)
        {
            Logger.logError(e);
            // Any exception still releases the caller, so the flow never stalls on a failed show.
            listener.onAdCloseListener();
        }
    }

    /**
     * true creates the dialog if needed and shows it only when show_process_ad is on; false
     * cancels and hides an existing dialog. Exceptions from either path are logged and swallowed.
     */
    private void showProgressDialog(boolean isShowDialog)
    {

        if (isShowDialog)
        {
            try
            {
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(getActivityRef());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    // The cancelable setting is read only when the dialog is created, so later
                    // changes to set_cancelable do not affect an existing dialog.
                    progressDialog.setCancelable(AppUtils.loadBooleanPref(getActivityRef(), "set_cancelable", true));
                }
                if (AppUtils.loadBooleanPref(getActivityRef(), "show_process_ad", false))
                {
                    // The isShowing check keeps repeated calls from showing the same dialog again.
                    if (!progressDialog.isShowing())
                    {
                        progressDialog.show();
                    }
                }
            } catch (Exception e)
            {
                try
                {
                    Logger.logError(e);
                } catch (Exception ee)
                {
                    Logger.logError(ee);
                }
            }
        } else
        {
            try
            {
                if (progressDialog != null)
                {
                    // cancel dismisses the dialog; hide is also called on the same instance, which
                    // stays cached for reuse.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e)
            {
                try
                {
                    Logger.logError(e);
                } catch (Exception ee)
                {
                    Logger.logError(ee);
                }
            }
        }
    }

    private void loadFacebookInterstitialAd(final boolean isRetry)
    {
        Logger.log(logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
        // The wait dialog appears, if enabled, for the whole Facebook load; onAdLoaded, onError,
        // the dismiss callback and onAdClicked close it.
        showProgressDialog(true);
        // Any earlier Facebook interstitial is released before being replaced, so only one exists
        // at a time.
        if (fbInterstitialAd != null)
        {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }
        // Built with the activity itself as context rather than getActivityRef.
        fbInterstitialAd = new InterstitialAd(this, new AdConfig().getFacebookInterstitialId(getActivityRef()));
        fbInterstitialAd.setAdListener(new InterstitialAdListener()
        {

            @Override
            public void onLoggingImpression(Ad ad)
            {
                Logger.log(logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
                logAdEvent("Facebook", "Interstitial Impression");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                Logger.log(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");

            }

            // The user closed the ad. The instance is released, so the next loadInterstitialAd
            // creates a new one, and the stored close listener is then called.
            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                Logger.log(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                showProgressDialog(false);
                if (fbInterstitialAd != null)
                {
                    fbInterstitialAd.destroy();
                    fbInterstitialAd = null;
                }
                if (closeListener != null)
                    closeListener.onAdCloseListener();
            }

            // Failure path: dialog closed, instance released, error counted. A first failure then
            // retries or switches to Google, while a failed retry simply stops, leaving nothing
            // preloaded.
            @Override
            public void onError(Ad ad, AdError adError)
            {
                try
                {
                    Logger.log(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorMessage());
                    Logger.log(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorCode());

                    showProgressDialog(false);
                    if (fbInterstitialAd != null)
                    {
                        fbInterstitialAd.destroy();
                        fbInterstitialAd = null;
                    }
                    logAdEvent("Interstitial", adError.getErrorMessage());
                    logAdEvent("Facebook", "Interstitial Failed To ReceiveAd");
                    AdConfigManager.incrementFacebookDirectAdError(getActivityRef());
                    if (!isRetry)
                    {
                        // Modes 1 and 2 switch to Google with isRetry true; any other mode retries
                        // Facebook once.
                        if (AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) != 2)
                        {
                            logAdEvent("Facebook", "Interstitial Add Retry");
                            loadFacebookInterstitialAd(true);
                        } else if (new AdConfig().getGoogleInterstitialId(getActivityRef()).length() != 0)
                        {
                            loadGoogleInterstitialAd(true);
                        } else
                        {
                            // Google cannot be tried because its ID is empty, and this is counted
                            // as a Google direct-ad error.
                            AdConfigManager.incrementGoogleDirectAdError(getActivityRef());
                        }
                    }
                } catch (Exception e)
                {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                showProgressDialog(false);
                Logger.log(logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                // With facebook_start_activity_ad on, the ad is shown as soon as it loads, with
                // the same bookkeeping as processDirectAd. Otherwise it stays preloaded until
                // processDirectAd shows it.
                if (AppUtils.loadBooleanPref(getActivityRef(), "facebook_start_activity_ad", false))
                {
                    logAdEvent("Facebook", "Interstitial Add Displayed");

                    AdConfigManager.incrementInterstitialLoadingCount(getActivityRef());

                    AdConfigManager.resetDirectAdCounter(getActivityRef());

                    AppUtils.saveLongPref(getActivityRef(), "previous_load_add_timemills", System.currentTimeMillis());

                    // closeListener is not set on this path, so on dismissal it holds whatever an
                    // earlier processDirectAd stored, or null.
                    fbInterstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                Logger.log(logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");

                showProgressDialog(false);

                logAdEvent("Facebook", "Interstitial Add Clicked");
            }
        });
        // Video assets are cached with the load.
        fbInterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    private void loadGoogleInterstitialAd(final boolean isRetry)
    {
        // An ad that is already loaded or still loading is kept, so repeated loadInterstitialAd
        // calls do not restart the request.
        if (adMobInterstitialAd != null && (adMobInterstitialAd.isLoaded() || adMobInterstitialAd.isLoading()))
        {
            Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd Already Loaded");
        } else
        {
            Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd New Load");
            adMobInterstitialAd =
                    new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitialAd.setAdUnitId(new AdConfig().getGoogleInterstitialId(getActivityRef()));
            // The request starts before the listener is attached; the listener is set straight
            // after on the same thread.
            adMobInterstitialAd.loadAd(buildAdRequest());
            adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd: New onAdLoaded");
                    // Logged as displayed when the ad loads; processDirectAd logs the same event
                    // again when it actually shows it.
                    logAdEvent("Admob", "Interstitial Add Displayed");
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                    Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd: onAdOpened");


                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    super.onAdFailedToLoad(errorCode);
                    try
                    {
                        // Nulling the field lets the next call start a new load instead of being
                        // skipped by the loaded-or-loading check.
                        if (adMobInterstitialAd != null)
                        {
                            adMobInterstitialAd = null;
                        }
                        Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd: AdError:" + errorCode);
                        logAdEvent("Interstitial", errorCode + "");
                        logAdEvent("Admob", "Interstitial Failed To ReceiveAd");

                        AdConfigManager.incrementGoogleDirectAdError(getActivityRef());

                        if (!isRetry)
                        {
                            // Same rule as Facebook: modes 1 and 2 switch to Facebook, any other
                            // mode retries Google once. A failed retry stops with nothing
                            // preloaded.
                            if (AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) != 1 && AppUtils.loadIntPref(getActivityRef(), "interstitial_add_data", 1) != 2)
                            {
                                logAdEvent("Admob", "Interstitial Add Retry");
                                loadGoogleInterstitialAd(true);
                            } else if (new AdConfig().getFacebookInterstitialId(getActivityRef()).length() != 0)
                            {
                                loadFacebookInterstitialAd(true);
                            } else
                            {
                                AdConfigManager.incrementFacebookDirectAdError(getActivityRef());
                            }
                        }
                    } catch (Exception e)
                    {
                        Logger.logError(e);
                    }
                }

                @Override
                public void onAdClicked()
                {
                    super.onAdClicked();
                    Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd: onAdClicked");
                    logAdEvent("Admob", "Interstitial Add Clicked");
                }

                @Override
                public void onAdImpression()
                {
                    super.onAdImpression();
                    Logger.log(AdConfigManager.TAG, "interstitialGooglePreLoadAd: onAdImpression");
                    logAdEvent("Admob", "Interstitial Impression");
                }

                @Override
                public void onAdLeftApplication()
                {
                    super.onAdLeftApplication();
                    Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd: onAdLeftApplication");
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    Logger.log(AdConfigManager.TAG, "Interstitial preloadGoogleInterstitialAd: onAdClosed");
                    // Released after closing so the next loadInterstitialAd requests a fresh ad;
                    // the caller's listener is then called.
                    if (adMobInterstitialAd != null)
                    {
                        adMobInterstitialAd = null;
                    }
                    if (closeListener != null)
                        closeListener.onAdCloseListener();
                }
            });
        }
    }

    private AdRequest buildAdRequest()
    {
        // Passes a max_ad_content_rating extra through the AdMob adapter bundle, sets
        // child-directed treatment to false and adds the test device ID from ShareHelper.
        Bundle mBundle = new Bundle();
        mBundle.putString("max_ad_content_rating", "T");
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, mBundle)
                .tagForChildDirectedTreatment(false).addTestDevice(ShareHelper.TEST_DEVICE_ID).build();
    }

    // ****************************** STORAGE PERMISSION START ***************************************
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(final int REQUEST_CODE_ASK_PERMISSIONS)
    {
        // shouldShowRequestPermissionRationale returns false both before the first request and
        // after the user asks not to be asked again. The firstTimePermission preference tells
        // these two cases apart.
        boolean firstTimePermission = AppUtils.loadBooleanPref(getActivityRef(), "firstTimePermission", true);
        // The rationale is true after an earlier plain denial, so only the storage permission in
        // that state is requested again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityRef(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ActivityCompat.requestPermissions(getActivityRef(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityRef(), Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            ActivityCompat.requestPermissions(getActivityRef(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else if (firstTimePermission)
        {
            // The flag is stored before the request, so only the very first call asks for both
            // permissions together.
            AppUtils.saveBooleanPref(getActivityRef(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivityRef(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else
        {
            // permission was denied permanently, point the user to the settings
            permissionHelper.showPermissionDialog(getActivityRef());
        }
    }

    /**
     * Checks if the app has permission to read/write the external storage.
     *
     * @return If the app has the required permissions
     */
    public boolean hasStoragePermissions()
    {
        // && binds tighter than ||, so below API level 23 (M) the result is always true. From M
        // on, write and read must both be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getActivityRef(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivityRef(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Sends an ad_action event with item_category and item_name parameters through a new
     * AppEventsLogger on each call. Failures, such as a cleared activity reference, are printed
     * and swallowed so ad callbacks are not interrupted.
     */
    public void logAdEvent(String itemCategory, String itemName)
    {
        try
        {
            AppEventsLogger clientApiLogger = AppEventsLogger.newLogger(getActivityRef());

            Bundle params = new Bundle();
            params.putString("item_category", itemCategory);
            params.putString("item_name", itemName);

            clientApiLogger.logEvent("ad_action", params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs the SDK's standard app-activation event name, with any failure printed and ignored.
     */
    public void logActivateApp()
    {
        try
        {
            AppEventsLogger clientApiLogger = AppEventsLogger.newLogger(getActivityRef());

            clientApiLogger.logEvent("fb_mobile_activate_app");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs the matching deactivation event name, with the same swallow-on-failure behaviour.
     */
    public void logDeactivateApp()
    {
        try
        {
            AppEventsLogger clientApiLogger = AppEventsLogger.newLogger(getActivityRef());

            clientApiLogger.logEvent("fb_mobile_deactivate_app");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs a content view tagged with the attached activity's simple class name. attachActivity
     * calls it right after storing the reference.
     */
    public void logContentView()
    {
        try
        {
            AppEventsLogger clientApiLogger = AppEventsLogger.newLogger(getActivityRef());

            Bundle params = new Bundle();
            params.putString("fb_content", getActivityRef().getClass().getSimpleName());

            clientApiLogger.logEvent("fb_mobile_content_view", params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as logContentView, with the caller's content ID added as fb_content_id.
     */
    public void logContentViewWithId(String contentId)
    {
        try
        {
            AppEventsLogger clientApiLogger = AppEventsLogger.newLogger(getActivityRef());

            Bundle params = new Bundle();
            params.putString("fb_content", getActivityRef().getClass().getSimpleName());
            params.putString("fb_content_id", contentId);

            clientApiLogger.logEvent("fb_mobile_content_view", params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same parameter layout as logAdEvent, but under a caller-chosen event name.
     */
    public void logCustomEvent(String eventName, String itemCategory, String itemName)
    {
        try
        {
            AppEventsLogger clientApiLogger = AppEventsLogger.newLogger(getActivityRef());

            Bundle params = new Bundle();
            params.putString("item_category", itemCategory);
            params.putString("item_name", itemName);

            clientApiLogger.logEvent(eventName, params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs a bare event name with no parameters; failures are printed and ignored.
     */
    public void logEvent(String eventName)
    {
        try
        {
            AppEventsLogger clientApiLogger = AppEventsLogger.newLogger(getActivityRef());

            clientApiLogger.logEvent(eventName);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
