/*
 * Static helpers with no instance state, used across the app: typed SharedPreferences access,
 * device and network queries, date arithmetic, id joining, bitmap capture and saving, saved-photo
 * lookup, notification alarm scheduling and HTTP client setup. Many methods catch exceptions, log
 * them through Logger and return a fallback such as "", null, 0 or false instead of throwing.
 * Persistent state lives only in the package-named preference file: getDeviceId stores a generated
 * UUID, configureHttpRequest reads the user agent and token keys, and the notification methods
 * read the interval and opt-in flags. The saved-photo methods all resolve the same "Example
 * Studio" folder, first under public Pictures and then under the external storage root, and
 * recognise saved files by the "Status On My Photo" name prefix.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.alarmjobintentservice.MyAlarmReceiver;
import com.android.alarmservice.AlarmReceiver;
import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.bs.apps.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.AdConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class AppUtils {

    /**
     * Log tag passed to Logger.debug by several methods here.
     */
    public static String TAG = "Utils";

    /**
     * Writes into the preference file named after the package, in private mode (0). apply()
     * updates the in-memory copy at once and writes to disk in the background, so a load right
     * after this returns the new value. Any exception is logged and the value is dropped.
     */
    public static void saveStringPref(Context context, String strKey, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
            editor.putString(strKey, value);
            editor.apply();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Reads the same package-named file the save methods write. There is no try/catch, so a key
     * stored under another type throws ClassCastException to the caller; the default is returned
     * only when the key is absent.
     */
    public static String loadStringPref(Context context, String strKey, String default_value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
        return pref.getString(strKey, default_value);
    }

    /**
     * Same file and error handling as saveStringPref, for int values.
     */
    public static void saveIntPref(Context context, String strKey, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
            editor.putInt(strKey, value);
            editor.apply();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static int loadIntPref(Context context, String strKey, int default_value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
        return pref.getInt(strKey, default_value);
    }

    /**
     * Same file and error handling as saveStringPref, for long values.
     */
    public static void saveLongPref(Context context, String strKey, long value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
            editor.putLong(strKey, value);
            editor.apply();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static long loadLongPref(Context context, String strKey, long default_value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
        return pref.getLong(strKey, default_value);
    }

    /**
     * putBoolean unboxes the Boolean, so a null value throws inside the try and is only logged.
     */
    public static void saveBooleanPref(Context context, String strKey, Boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
            editor.putBoolean(strKey, value);
            editor.apply();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The Boolean default is unboxed when passed to getBoolean, so a null default throws a
     * NullPointerException to the caller.
     */
    public static boolean loadBooleanPref(Context context, String strKey, Boolean default_value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
        return pref.getBoolean(strKey, default_value);
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected or connecting.
     * Other network types are not checked. A missing service or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo_mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo networkInfo_wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((networkInfo_mobile != null && networkInfo_mobile.isConnectedOrConnecting()) ||
                        (networkInfo_wifi != null) && networkInfo_wifi.isConnectedOrConnecting()) {
                    isNetworkAvailable = true;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return isNetworkAvailable;
    }

    /**
     * Returns a random UUID made on the first call and kept under the "device_id" preference, so
     * later calls return the same id for as long as the preferences last. If reading or saving
     * throws, "No DeviceId" is returned instead.
     */
    public static String getDeviceId(Context mContext) {

        String deviceId = "No DeviceId";
        try {
            String key = "device_id";
            deviceId = loadStringPref(mContext, key, "");
            // An empty string is the load default, meaning no id has been stored yet.
            if (deviceId.length() == 0) {
                deviceId = UUID.randomUUID().toString();
                saveStringPref(mContext, key, deviceId);
            }
            int length = deviceId.length();
            if (length <= 0) {
                deviceId = "No DeviceId";
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            deviceId = "No DeviceId";
        }
        Logger.debug(TAG, "getUserId" + ":" + deviceId);
        return deviceId;
    }

    /**
     * @param mContext
     * @return returns String versionName
     */
    public static String getAppVersionName(Context mContext) {

        // "Undefined" stays the result when the package lookup throws.
        String versionName = "Undefined";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return versionName;
    }

    /**
     * @param mContext
     * @return returns int versionCode
     */
    public static int getAppVersionCode(Context mContext) {

        // 0 is returned when the package lookup throws.
        int versionCode = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return versionCode;
    }

    public static int getScreenWidth(Context mContext) {

        // 480 is returned only when reading the display metrics throws; otherwise the result is
        // the current width in pixels.
        int width = 480;
        try {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return width;
    }

    /**
     * Builds a new Typeface from the "shruti.ttf" asset on every call, with no caching; returns
     * null when the asset cannot be loaded.
     */
    public static Typeface getShruti(Context mContext) {

        Typeface myfont = null;
        try {
            AssetManager am = mContext.getAssets();
            myfont = Typeface.createFromAsset(am, "shruti.ttf");
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return myfont;
    }

    /**
     * Deletes the file if it exists and then always passes it to scanMediaFile, even when it was
     * absent or delete() returned false. All failures are only logged.
     */
    public static void removeFromDownloads(Context mContext, File extraDownloadedFile) {

        try {
            if (extraDownloadedFile.exists()) {
                Logger.debug("removeFromDownload", "exists");

                if (extraDownloadedFile.delete()) {
                    Logger.debug("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.debug("removeFromDownload", " file not exist to delete from download folder");
            }
            scanMediaFile(mContext, extraDownloadedFile);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Needs the application context to be a MyApplication. Any other application class makes the
     * cast throw, which is logged, and the scan is skipped.
     */
    public static void scanMediaFile(Context mContext, File file) {

        try {
            MyApplication application = (MyApplication) mContext.getApplicationContext();
            application.scanFileForGallery(file);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Deletes nothing itself: it passes the file to MyApplication.scanFileAndBroadcast, and
     * saveBitmap calls it after writing a new image. A failed cast or call is only logged.
     */
    public static void removeMediaFile(Context mContext, File file) {
        try {
            MyApplication application = (MyApplication) mContext.getApplicationContext();
            application.scanFileAndBroadcast(file);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Wraps the activity in the platform Theme_Light_NoTitleBar style; getPicturesDirectory builds
     * its AlertDialog on this wrapper.
     */
    public static ContextThemeWrapper createThemeWrapper(final Activity activity) {

        int resourceId = android.R.style.Theme_Light_NoTitleBar;
        return new ContextThemeWrapper(activity, resourceId);
    }

    /**
     * Returns the absolute path of public Pictures/"Example Studio", or of "Example Studio" at the
     * external storage root when the first cannot be created. Either folder is created if missing.
     * Returns "" when neither exists or can be made, and needDialog then decides whether the user
     * is offered the app settings screen.
     */
    public static String getPicturesDirectory(final Activity activity, boolean needDialog) {

        boolean success = false;
        String dirPath = "";
        Logger.debug(TAG, "canReadWritePermission");
        // Fallback root, used only when the folder under Pictures cannot be created.
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
        // Make sure the path directory exists.
        if (!file.exists()) {
            // Make it, if it doesn't exit
            success = file.mkdirs();

            // mkdirs() failed, so the same folder name is tried at the storage root; a folder that
            // already exists there counts as success.
            if (!success) {
                Logger.debug("savePicture", file + " not success");
                file = new File(sdcardPath, "Example Studio");
                if (!file.exists()) {
                    success = file.mkdirs();
                } else {
                    success = true;
                }
            }
        } else {
            success = true;
        }
        if (success) {
            Logger.debug("savePicture", file + " is success");
            dirPath = file.getAbsolutePath();
            Logger.debug(TAG, "External Storage dirPath: " + dirPath);
        } else {
            if (needDialog) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemeWrapper(activity));
                    builder.setMessage(R.string.sdcard_scan_message);
                    builder.setCancelable(true);
                    // Opens this app's details page in system settings with
                    // RequestCodes.APP_SETTINGS as the request code, so the activity's
                    // onActivityResult gets that code when the user comes back.
                    builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivityForResult(intent, RequestCodes.APP_SETTINGS);
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Buttons are recoloured only after show(), because AlertDialog.getButton
                    // returns null until the dialog has been created.
                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
                    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));

                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
        return dirPath;
    }

    /**
     * Returns the first file, in listing order, whose absolute path contains "Status On My
     * Photo_<id>_<name>.jpg". Returns null when none matches, the folder cannot be resolved or
     * anything throws. Like getPicturesDirectory, it creates the folder if it is missing.
     */
    public static String findSavedPhoto(ImageData imageData) {

        try {
            String photoname = "Status On My Photo" + "_" + imageData.id + "_" + imageData.name + ".jpg";
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            boolean success = false;
            // Same two-step folder resolution as getPicturesDirectory, without the dialog.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
            // Make sure the path directory exists.
            if (!file.exists()) {
                // Make it, if it doesn't exit
                success = file.mkdirs();

                if (!success) {
                    Logger.debug("savePicture", file + " not success");
                    file = new File(sdcardPath, "Example Studio");
                    if (!file.exists()) {
                        success = file.mkdirs();
                    } else {
                        success = true;
                    }
                }
            } else {
                success = true;
            }
            if (success) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File pic : files) {
                        String filePath = pic.getAbsolutePath();
                        // contains() rather than an exact name match. Example: for id 5 and name
                        // sky, a file named "Copy of Status On My Photo_5_sky.jpg" also matches.
                        if (filePath.contains(photoname)) {
                            return filePath;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    /**
     * Returns the absolute paths of files in the resolved folder whose names start with "Status On
     * My Photo", newest first. If the folder cannot be resolved, the list is empty. Unlike
     * findSavedPhoto, it has no try/catch.
     */
    public static ArrayList<String> listSavedPhotos() {

        ArrayList<String> savedPhotos = new ArrayList<>();
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean success = false;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
        // Make sure the path directory exists.
        if (!file.exists()) {
            // Make it, if it doesn't exit
            success = file.mkdirs();

            if (!success) {
                Logger.debug("savePicture", file + " not success");
                file = new File(sdcardPath, "Example Studio");
                if (!file.exists()) {
                    success = file.mkdirs();
                } else {
                    success = true;
                }
            }
        } else {
            success = true;
        }
        if (success) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File pic : files) {
                    String filePath = pic.getAbsolutePath();
                    if (filePath.contains("Status On My Photo")) {
                        if (pic.getName().startsWith("Status On My Photo")) {
                            savedPhotos.add(filePath);
                        }
                    }
                }
            }
        }
        // Comparing b before a sorts by lastModified in descending order, and each comparison
        // reads the timestamps from disk again. Example: files modified at 100 and 200 ms come out
        // as the 200 file, then the 100 file.
        savedPhotos.sort((a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        return savedPhotos;
    }

    /**
     * Checks for the exact file "Status On My Photo_<id>_<name>.jpg" in the folder from
     * getPicturesDirectory, with needDialog false so no dialog appears. Unlike findSavedPhoto, a
     * name with extra characters around it does not count.
     */
    public static boolean isPhotoSaved(Activity activity, ImageData imageData) {

        try {
            String photoname = "Status On My Photo" + "_" + imageData.id + "_" + imageData.name + ".jpg";
            File file = new File(getPicturesDirectory(activity, false), photoname);

            Logger.debug("isPhotoExistInSDCard", "photoname:" + photoname);
            Logger.debug("isPhotoExistInSDCard", "file:" + file.getAbsolutePath());

            if (file.exists()) {
                Logger.debug("isPhotoExistInSDCard", "file exists:" + file.getAbsolutePath());
                return true;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return false;
    }

    public static boolean fileExists(String filePath) {

        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an int in [min, max]. min + random * (max - min + 1) lies in [min, max + 1),
     * rounding can reach max + 1, and the last line clamps that back to max. Example randomInt(1,
     * 3): random 0.9 gives 1 + 2.7 = 3.7, which rounds to 4 and is returned as 3. So max comes up
     * half the time and min only a sixth.
     */
    public static int randomInt(int min, int max) {
        int value = Math.round((float) (min + Math.random() * ((max - min) + 1)));
        return value >= max ? max : value;
    }

    /**
     * Joins the trimmed ids with commas and then strips every space, including spaces inside an
     * id. Example: ids " 12" and "3 4" give "12,34". An empty list gives "".
     */
    public static String joinImageIds(ArrayList<ImageData> lstImages) {

        StringBuilder returnedItems = new StringBuilder();
        for (ImageData imageData : lstImages) {
            if (returnedItems.length() > 0) {
                returnedItems.append(",");
            }
            returnedItems.append(imageData.id.trim());
        }
        String returnedItemsStr = returnedItems.toString();
        returnedItemsStr = returnedItemsStr.replace(" ", "");
        Logger.debug("", "" + returnedItemsStr);
        return returnedItemsStr;
    }

    /**
     * Same joining as joinImageIds, applied to story_id.
     */
    public static String joinShayariIds(ArrayList<ShayariData> lstShayaris) {

        StringBuilder returnedItems = new StringBuilder();
        for (ShayariData shayariData : lstShayaris) {
            if (returnedItems.length() > 0) {
                returnedItems.append(",");
            }
            returnedItems.append(shayariData.story_id.trim());
        }
        String returnedItemsStr = returnedItems.toString();
        returnedItemsStr = returnedItemsStr.replace(" ", "");
        Logger.debug("", "" + returnedItemsStr);
        return returnedItemsStr;
    }

    /**
     * Same joining as joinImageIds, applied to the strings themselves.
     */
    public static String joinStrings(ArrayList<String> values) {

        StringBuilder returnedItems = new StringBuilder();
        for (String value : values) {
            if (returnedItems.length() > 0) {
                returnedItems.append(",");
            }
            returnedItems.append(value.trim());
        }
        String returnedItemsStr = returnedItems.toString();
        returnedItemsStr = returnedItemsStr.replace(" ", "");
        Logger.debug(TAG, "returnedItems:" + returnedItemsStr);
        return returnedItemsStr;
    }

    /**
     * Returns "null" for a null context and "unknown" when given the application context itself;
     * otherwise it returns the simple class name, such as an activity's class name.
     */
    public static String getContextName(Context c) {
        if (c == null)
            return "null";
        if (c == c.getApplicationContext())
            return "unknown";
        return c.getClass().getSimpleName();
    }

    /**
     * Picks a random future moment, in epoch milliseconds, that is frequency to frequency + 2 days
     * from now. frequency comes from the "daily_notification_interval" preference (default 1). The
     * hour is 6 to 21 and the minute 1 to 59, with seconds and milliseconds zeroed. If building
     * the date throws, RequestCodes.DEFAULT_NOTIFICATION_TIME is returned. Example: frequency 1
     * gives 1 to 3 days ahead, between 06:01 and 21:59 local time.
     */
    public static long getNextNotificationTime(Context context) {

        int frequency = loadIntPref(context, "daily_notification_interval", 1);
        long timeInMillis = RequestCodes.DEFAULT_NOTIFICATION_TIME;
        try {
            Logger.debug(TAG, "freq:" + frequency);


            Calendar cal = Calendar.getInstance();

            // Taken before the calendar is shifted, and used only for the debug log of the current
            // time.
            Date locDate = cal.getTime();

            // Days are added first and the hour and minute are then overwritten, so the time of
            // day is replaced rather than offset.
            cal.add(Calendar.DAY_OF_YEAR, randomInt(frequency, frequency + 2));
            cal.set(Calendar.HOUR_OF_DAY, randomInt(6, 21));
            cal.set(Calendar.MINUTE, randomInt(1, 59));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Date rtnDate = cal.getTime();

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.getDefault());
            String locdtStr = format.format(locDate);
            String rtndtStr = format.format(rtnDate);

            Logger.debug(TAG, locdtStr);
            Logger.debug(TAG, rtndtStr);

            timeInMillis = rtnDate.getTime();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return timeInMillis;
    }

    /**
     * The stored repeat time is only logged. The alarm is set only when isStart is true and both
     * "send_push" and "send_daily_notification" (each default true) hold; every other combination
     * cancels it.
     */
    public static void updateNotificationSchedule(boolean isStart, Context context) {

        String repeatTime = loadStringPref(context, "REPEAT_TIME", "N/A");
        Logger.debug(TAG, "NotificationService previous repeated " + repeatTime);
        if (isStart) {
            if (loadBooleanPref(context, "send_push", true) && loadBooleanPref(context, "send_daily_notification", true)) {
                Logger.debug(TAG, "NotificationService changeCalLocationService startChangingCalLocationService");
                startAlarm(context);
            } else {
                Logger.debug(TAG, "NotificationService changeCalLocationService stopChangingCalLocationService");
                stopAlarm(context);
            }
        } else {
            Logger.debug(TAG, "NotificationService changeCalLocationService stopChangingCalLocationService");
            stopAlarm(context);
        }
    }

    /**
     * Uses a new AlarmReceiver below Android 8.0 (API 26) and a new MyAlarmReceiver from API 26
     * on. Exceptions are only logged at debug level.
     */
    private static void startAlarm(Context context) {

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AlarmReceiver dailyTempAlarmReceiver = new AlarmReceiver();
                dailyTempAlarmReceiver.setAlarm(context);
            } else {
                MyAlarmReceiver dailyTempAlarmReceiver = new MyAlarmReceiver();
                dailyTempAlarmReceiver.setAlarm(context);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "NotificationService In Stop Profile " + e.toString());
        }
    }

    /**
     * Makes the same API 26 split as startAlarm, cancelling through a new instance of the matching
     * receiver.
     */
    private static void stopAlarm(Context context) {

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AlarmReceiver dailyTempAlarmReceiver = new AlarmReceiver();
                dailyTempAlarmReceiver.cancelAlarm(context);
            } else {
                MyAlarmReceiver dailyTempAlarmReceiver = new MyAlarmReceiver();
                dailyTempAlarmReceiver.cancelAlarm(context);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "NotificationService In Stop Profile " + e.toString());
        }
    }

    /**
     * Parses both strings as "yyyy-MM-dd" in the default time zone and returns the whole days
     * between them, negative when endDate is earlier. Unparsable input gives 0. Rounding the
     * division by 86,400,000 instead of truncating absorbs a 23- or 25-hour day at daylight-saving
     * changes: 23 hours is 0.96 days, which rounds to 1.
     */
    public static int daysBetween(String startDate, String endDate) {

        int days = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date stDate = format.parse(startDate);
            Date edDate = format.parse(endDate);

            if (stDate != null && edDate != null) {
                long diff = edDate.getTime() - stDate.getTime();
                days = (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return days;
    }

    /**
     * Treats both strings as epoch milliseconds and returns toDate minus fromDate; null, empty or
     * non-numeric input gives 0. Example: "1000" and "4500" give 3500.
     */
    public static long millisDifference(String fromDate, String toDate) {

        long millisDiff = 0;
        if (fromDate == null || fromDate.length() == 0 || toDate == null || toDate.length() == 0) {
            return millisDiff;
        }
        try {
            long frommillis = Long.parseLong(fromDate);
            long tomillis = Long.parseLong(toDate);
            millisDiff = tomillis - frommillis;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return millisDiff;
    }

    /**
     * Parses dtStart with orginalformat and prints it with newformat; for example, "yyyy-MM-dd" to
     * "dd/MM/yyyy" reorders the fields. A parse failure gives "". The input pattern is compiled
     * before the try, so an invalid pattern throws to the caller.
     */
    public static String reformatDate(String dtStart, String orginalformat, String newformat) {

        String resultDate = "";
        SimpleDateFormat format = new SimpleDateFormat(orginalformat, Locale.getDefault());
        try {
            Date date = format.parse(dtStart);
            SimpleDateFormat outputFormat = new SimpleDateFormat(newformat, Locale.getDefault());
            resultDate = outputFormat.format(date);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return resultDate;
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone, returning "" only if
     * formatting throws.
     */
    public static String formatTimestamp(long time, String newformat) {

        String resultDate = "";
        SimpleDateFormat format = new SimpleDateFormat(newformat, Locale.getDefault());
        try {
            Date currentDate = new Date(time);
            resultDate = format.format(currentDate);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return resultDate;
    }

    /**
     * Returns true only when the package has a launch intent and that intent resolves to at least
     * one activity. An installed package with no launcher entry therefore reports false, and any
     * exception also gives false.
     */
    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {

        try {
            PackageManager pm = context.getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage(packageName);
            if (null == appIntent) {
                return false;
            }
            List<ResolveInfo> appList = pm.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return !appList.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Draws the layout at its current size into a new ARGB_8888 bitmap. Before the layout is
     * measured, its width or height is 0, createBitmap throws, and null is returned.
     */
    public static Bitmap captureLayout(FrameLayout frameLayout) {

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(frameLayout.getWidth(),
                    frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            frameLayout.draw(canvas);
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to "<filename>.<ext>" in the resolved folder and returns its absolute
     * path, or null when the folder cannot be made or writing fails. "png" and "jpg" match in any
     * case. Any other extension gets PNG content under that extension. PNG output ignores quality.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String filename, int quality, String ext) {

        boolean success = false;
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
        // Make sure the path directory exists.
        if (!file.exists()) {
            // Make it, if it doesn't exit
            success = file.mkdirs();

            if (!success) {
                Logger.debug("savePicture", file + " not success");
                file = new File(sdcardPath, "Example Studio");
                if (!file.exists()) {
                    success = file.mkdirs();
                } else {
                    success = true;
                }
            }
        } else {
            success = true;
        }
        if (success) {
            Logger.debug("savePicture", file + " is success");
            file = new File(file, filename + "." + ext);
            try {
                FileOutputStream output = new FileOutputStream(file);
                try {
                    if (ext.equalsIgnoreCase("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality, output);
                    } else if (ext.equalsIgnoreCase("jpg")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality, output);
                    }
                    // The stream is closed before the file is handed on, so the scan sees the
                    // complete file.
                    output.close();

                    removeMediaFile(context, file);
                    Logger.debug("savePicture", "file:" + file.getAbsolutePath());
                    return file.getAbsolutePath();
                } catch (Exception ex) {
                    Logger.logException(ex);
                    output.close();
                    return null;
                }
            } catch (IOException ex) {
                Logger.logException(ex);
                return null;
            }
        } else {
            Logger.debug("savePicture", file + " not success");
            return null;
        }
    }

    /**
     * Returns a 320x320 bitmap filled with the given ARGB colour, or null if creating it throws;
     * that error is only printed, not sent to Logger.
     */
    public static Bitmap createColorBitmap(int color) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(0, 0, 320, 320, paint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Sets the user agent from the "USER_AGENT" preference (empty by default), a 60-second timeout
     * and redirects, then the headers. Run it before sending, because headers added here apply
     * only to requests made afterwards. An exception stops the remaining steps and is only logged,
     * which leaves the client partly set up.
     */
    public static void configureHttpRequest(Activity context, AsyncHttpClient httpClient, boolean useAuthentication) {

        try {
            AdConfig adConfig = new AdConfig();
            String userAgent = loadStringPref(context, "USER_AGENT", "");
            httpClient.setUserAgent(userAgent);
            httpClient.setTimeout(60000);
            httpClient.setEnableRedirects(true);
            // The token header is added only when authentication is requested and a non-empty
            // "token" preference is stored.
            if (useAuthentication && loadStringPref(context, "token", "").length() > 0) {
                httpClient.addHeader(adConfig.getTokenHeader(), loadStringPref(context, "token", ""));
            }
            httpClient.addHeader(adConfig.getDecodedValue10(), adConfig.getDecodedValue11());
            httpClient.addHeader(adConfig.getPackageNameHeader(), context.getPackageName());
            // getDeviceId creates and stores an id on first use, so this call can write a
            // preference.
            httpClient.addHeader(adConfig.getDeviceIdHeader(), getDeviceId(context));
            httpClient.addHeader(adConfig.getDecodedExternalValue(), "1");
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
}
