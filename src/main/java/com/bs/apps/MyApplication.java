/*
 * Sets up process-wide state: it installs multidex before anything else, initialises the ad,
 * app-event and analytics SDKs, and stores a user-agent string in preferences. It also configures
 * the shared ImageLoader singleton that screens fetch with ImageLoader.getInstance(). Two
 * media-scanner helpers register a file with the gallery: one only logs the result, the other
 * follows up on the scanned entry. It also holds two lists that screens can share for as long as
 * the process lives.
 */
package com.bs.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.analytics.Analytics;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends MultiDexApplication {

    private String tag = getClass().getSimpleName();

    /**
     * The setter replaces the contents in place, so a reference already returned by getImageList
     * sees later updates.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();

    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext loads the secondary dex files before onCreate or any
        // other code that needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);

        AdSettings.clearTestDevices();
        AdSettings.setIsChildDirected(false);

        // The application id is set before sdkInitialize so initialisation picks it up.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        Analytics.init(getApplicationContext());

        try {
            // Appends "(versionCode;versionName)" with no space to the system http.agent property;
            // e.g. code 7 and name "a" add "(7;a)".
            String versionName = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";";
            versionName += getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String userAgent = System.getProperty("http.agent") + versionName;
            AppUtils.saveStringPref(getApplicationContext(), "USER_AGENT", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }

        initImageLoader();

        // Every step above has already run by this point, so in the ad process the early return
        // only skips the completion log.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            Logger.debug(tag, "isInAdsProcess:true");
            return;
        } else {
            Logger.debug(tag, "isInAdsProcess:false");
        }
        Logger.debug(tag, "onCreate:Complete");
    }

    // Sets up the image loader with its disk cache and display options
    public void initImageLoader() {
        try {
            // The true argument asks for external cache storage when it is available.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.debug(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            // Default options: clear the view before loading, cache on disk and in memory, decode
            // to ARGB_8888 and scale to the exact target size.
            DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).
                    cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();

            // Thread priority 3, one cached size per image in memory, weakly referenced memory
            // cache and an unlimited disk cache in cacheDir.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(options).build();
            //Initiate ImageLoader with the configuration
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * After the scan, broadcastMediaScan gets the scanned path and Uri.
     */
    public void scanFileForGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    (s, uri) -> broadcastMediaScan(s, uri));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void broadcastMediaScan(String s, Uri uri) {

        Logger.debug(tag, "Gallery Refreshed Successfully");

        try {
            if (s != null) Logger.debug(tag, "Gallery Refreshed path:" + s);

            // A null Uri means the scanner made no entry, so nothing more is done.
            if (uri == null) return;

            Logger.debug(tag, "Gallery Refreshed uri:" + uri);

            try {
                // Deletes the content entry the scan returned, then broadcasts for that same Uri:
                // SCAN_FILE from KITKAT onward, MEDIA_MOUNTED on older releases.
                getApplicationContext().getContentResolver().delete(uri, null, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        getApplicationContext().sendBroadcast(mediaScanIntent);
                    } catch (Exception e1) {
                        try {
                            e1.printStackTrace();
                        } catch (Exception e2) {
                            Logger.logException(e2);
                        }
                    }
                } else {
                    try {
                        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                    } catch (Exception e3) {
                        try {
                            e3.printStackTrace();
                        } catch (Exception e4) {
                            Logger.logException(e4);
                        }
                    }
                }
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only scans the file and logs the path and Uri; no broadcast is sent.
     */
    public void scanFileAndBroadcast(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    (s, uri) -> logScanResult(s, uri));
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    private void logScanResult(String val, Uri uri) {
        Logger.debug(tag, "Gallery Refreshed Successfully");
        try {
            if (uri != null) Logger.debug(tag, "Gallery Refreshed uri:" + uri);
            if (val != null) Logger.debug(tag, "Gallery Refreshed path:" + val);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A null argument throws in addAll after the clear; the exception is logged and the list is
     * left empty.
     */
    public void setImageList(ArrayList<ImageData> imageList) {
        try {
            this.imageList.clear();
            this.imageList.addAll(imageList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public ArrayList<ImageData> getImageList() {
        return imageList;
    }

    /**
     * A null argument empties the list; otherwise the contents are replaced in place.
     */
    public void setShayariList(ArrayList<ShayariData> shayariList) {
        try {
            if (shayariList != null) {
                this.shayariList.clear();
                this.shayariList.addAll(shayariList);
            } else this.shayariList.clear();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public ArrayList<ShayariData> getShayariList() {
        return this.shayariList;
    }
}
