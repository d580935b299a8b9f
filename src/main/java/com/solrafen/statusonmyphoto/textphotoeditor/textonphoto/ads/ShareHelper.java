package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;

// Play Store links, app sharing texts and the defaults read from the server's app settings
public class ShareHelper {

    // encoded like the values in config/EncodedValues
    public static byte[] externalValue = {92, 49, 74, 112, 101, 107};

    // AdMob's id for the emulator
    public static String TEST_DEVICE_ID = "B3EEABB8EE11C2BE770B684D95219ECB";

    // the maker's name, put on feedback mails and shared texts
    public static String appName = "Example Studio";

    /**
     * Tries the Play Store app first; the web page is the fallback. Both paths carry the same
     * package id.
     */
    public static void openPlayStore(Activity activity, String packageName) {
        openMarket(activity, "details?id=" + packageName, "store/apps/details?id=" + packageName);
    }

    public static void showMoreApps(Activity activity) {
        // Uri.encode keeps the name one query value: a space becomes %20.
        openMarket(activity, "search?q=pub:" + Uri.encode(appName), "store/apps/developer?id=" + Uri.encode(appName));
    }

    private static void openMarket(Activity activity, String marketPath, String webPath) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/" + webPath)));
        }
    }

    public static void openApp(Activity activity, String packageName) {
        // The package must be installed with a launcher activity. Otherwise the launch intent is
        // null and startActivity throws.
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(activity));
        // The chooser asks for the target every time, even when a default share app is set.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.btn_share_app)));
    }

    // the caption shared with a picture or text: the app's name and its Play Store link
    public static String getShareText(Context context) {
        return context.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getShareQuote() {
        return "text on photo app";
    }

    public static String getShareHashtag() {
        return "#StatusOnMyPhoto";
    }

    // the ideas category shown when none is picked
    public static String getDefaultIdeasCategoryId(Context context) {
        // Empty when this pref has never been saved.
        return AppUtils.loadStringPref(context, "category_id", "");
    }

    // the shayari category shown when none is picked
    public static String getDefaultShayariCategoryId(Context context) {
        // Empty when this pref has never been saved.
        return AppUtils.loadStringPref(context, "shayari_category_id", "");
    }

    public static String getNotificationMessage(Context context) {
        // Built on each call from app_name, so it follows the current locale's string.
        return "Write today's status on your photo with " + context.getString(R.string.app_name) + ".";
    }
}
