/*
 * Turns a cached server response, stored as JSON under "last_responce_data", into individual
 * preference keys, and then uses those keys to decide when ads may be shown. saveAppResponse
 * copies flags, ad ids and add_data out of the response, including a nested meta_data JSON string.
 * applyMetaDataResponse and setAddIdsData parse that string later, so saveAppResponse has to run
 * before them for fresh values to apply. The remaining methods read and update counters and
 * timestamps to gate interstitial, rewarded and direct ads. Per-slot error counters switch a
 * slot's add_data mode once they reach max_ad_error_count. All state lives in preferences through
 * AppUtils; the class keeps no instance state.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import android.content.Context;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.AdConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * Static helpers only. Each method takes a Context just to reach the preference store through
 * AppUtils, so callers can use it from any component without creating an instance.
 */
public class AdConfigManager {

    /**
     * Public, non-final log tag shared by every Logger.log call in the class; reassigning it
     * changes the tag for all of them.
     */
    public static String TAG = "LocalBaseActivity";

    /**
     * Does nothing unless a non-empty cached response parses with statuscode 1. Any exception,
     * including malformed JSON, is logged and swallowed. Keys written before a failing step stay
     * written, so a half-applied update is possible.
     */
    public static void saveAppResponse(Context mCon) {
        try {

            // The empty-string default makes a never-stored response skip the whole method instead
            // of reaching Gson.
            String lastResponseData = AppUtils.loadStringPref(mCon, "last_responce_data", "");

            if (lastResponseData != null && lastResponseData.length() > 0) {

                // The anonymous TypeToken subclass captures ResponseApp as a reflective Type for
                // Gson; the same pattern recurs in every parsing method here.
                Type type = new TypeToken<ResponseApp>() {
                }.getType();

                ResponseApp responseApp = new Gson().fromJson(lastResponseData, type);

                // A null parse result, which Gson can return for blank JSON, and any statuscode
                // other than 1 both leave every preference untouched.
                if (responseApp != null && responseApp.statuscode == 1) {

                    // Each int flag becomes a boolean only when it equals exactly 1; 0, 2 or any
                    // other number stores false, so the key is always rewritten.
                    if (responseApp.show_progress == 1) {
                        AppUtils.saveBooleanPref(mCon, "show_progress", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "show_progress", false);
                    }

                    if (responseApp.set_cancelable == 1) {
                        AppUtils.saveBooleanPref(mCon, "set_cancelable", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "set_cancelable", false);
                    }

                    // One add_data value seeds four keys. The three per-slot keys are later
                    // changed on their own by the error handlers, so calling this puts every slot
                    // back on the server's mode.
                    AppUtils.saveIntPref(mCon, "add_data", responseApp.add_data);
                    AppUtils.saveIntPref(mCon, "banner_add_data", responseApp.add_data);
                    AppUtils.saveIntPref(mCon, "interstitial_add_data", responseApp.add_data);
                    AppUtils.saveIntPref(mCon, "native_banner_add_data", responseApp.add_data);

                    // Category ids are stored only when non-empty, so a blank value from the
                    // server keeps the previous id instead of clearing it.
                    if (responseApp.category_id != null && responseApp.category_id.length() > 0) {
                        AppUtils.saveStringPref(mCon, "category_id", responseApp.category_id);
                    }

                    // Same non-empty rule as category_id: a blank shayari_category_id leaves the
                    // stored value in place.
                    if (responseApp.shayari_category_id != null && responseApp.shayari_category_id.length() > 0) {
                        AppUtils.saveStringPref(mCon, "shayari_category_id", responseApp.shayari_category_id);
                    }

                    if (responseApp.facebook_ad == 1) {
                        AppUtils.saveBooleanPref(mCon, "facebook_ad", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "facebook_ad", false);
                    }

                    if (responseApp.rotate_data == 1) {
                        AppUtils.saveBooleanPref(mCon, "rotate_data", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "rotate_data", false);
                    }

                    // Unlike the category ids, the token and every ad id below need only be
                    // non-null, so an empty string from the server does overwrite the stored
                    // value.
                    if (responseApp.token != null) {
                        AppUtils.saveStringPref(mCon, "token", responseApp.token);
                    }

                    // These ids may be replaced again by setAddIdsData, which picks one id per
                    // list from meta_data; calling that after this method makes the list-based ids
                    // win.
                    if (responseApp.google_app_id != null) {
                        AppUtils.saveStringPref(mCon, "google_app_id", responseApp.google_app_id);
                    }
                    if (responseApp.google_banner_id != null) {
                        AppUtils.saveStringPref(mCon, "google_banner_id", responseApp.google_banner_id);
                    }
                    if (responseApp.google_interstitial_id != null) {
                        AppUtils.saveStringPref(mCon, "google_interstitial_id", responseApp.google_interstitial_id);
                    }
                    if (responseApp.google_native_banner_id != null) {
                        AppUtils.saveStringPref(mCon, "google_native_banner_id", responseApp.google_native_banner_id);
                    }
                    if (responseApp.google_native_id != null) {
                        AppUtils.saveStringPref(mCon, "google_native_id", responseApp.google_native_id);
                    }
                    if (responseApp.google_reward_video_id != null) {
                        AppUtils.saveStringPref(mCon, "google_reward_video_id", responseApp.google_reward_video_id);
                    }

                    if (responseApp.facebook_banner_id != null) {
                        AppUtils.saveStringPref(mCon, "facebook_banner_id", responseApp.facebook_banner_id);
                    }

                    if (responseApp.facebook_interstitial_id != null) {
                        AppUtils.saveStringPref(mCon, "facebook_interstitial_id", responseApp.facebook_interstitial_id);
                    }

                    if (responseApp.facebook_native_banner_id != null) {
                        AppUtils.saveStringPref(mCon, "facebook_native_banner_id", responseApp.facebook_native_banner_id);
                    }

                    if (responseApp.facebook_native_id != null) {
                        AppUtils.saveStringPref(mCon, "facebook_native_id", responseApp.facebook_native_id);
                    }

                    // Stored without any check; canShowDirectAd compares the rotate counter
                    // against this value, whose readers fall back to 4 only when the key was never
                    // written.
                    AppUtils.saveIntPref(mCon, "direct_position", responseApp.direct_position);

                    // meta_data is kept as a raw JSON string and parsed separately by
                    // applyMetaDataResponse and setAddIdsData, so a null here keeps the previously
                    // stored string for both.
                    if (responseApp.meta_data != null) {
                        AppUtils.saveStringPref(mCon, "meta_data", responseApp.meta_data);
                    }

                }

            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Always returns a non-null list, which is empty when nothing is cached, statuscode is not 1,
     * or parsing throws. Entries whose package_name equals this app's own package are left out.
     * Example: four entries, one of them this app, give three entries in random order.
     */
    public static ArrayList<MoreAppData> getMoreAppList(Context mCon) {
        ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<>();
        try {
            String lastResponseData = AppUtils.loadStringPref(mCon, "last_responce_data", "");

            if (lastResponseData != null && lastResponseData.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();

                ResponseApp responseApp = new Gson().fromJson(lastResponseData, type);

                if (responseApp != null && responseApp.statuscode == 1) {
                    if (responseApp.moreAppDataArrayList != null && !responseApp.moreAppDataArrayList.isEmpty()) {
                        // getPackageName is read once outside the loop, so the comparison below
                        // never calls equals on a null receiver, even when an entry's package_name
                        // is null.
                        String packageName = mCon.getPackageName();
                        for (int i = 0; i < responseApp.moreAppDataArrayList.size(); i++) {
                            // An entry with a null package_name fails the equals test and is
                            // therefore kept in the list.
                            if (!packageName.equals(responseApp.moreAppDataArrayList.get(i).package_name)) {
                                moreAppDataArrayList.add(responseApp.moreAppDataArrayList.get(i));
                            }
                        }
                        // Shuffling the result means callers get a different order on each call,
                        // so index 0 is not a stable pick.
                        Collections.shuffle(moreAppDataArrayList);
                        Collections.shuffle(moreAppDataArrayList);
                    }
                }

            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return moreAppDataArrayList;
    }

    /**
     * True only when the cached response has statuscode 1, update_app is 1 or 2, and
     * current_version_code is greater than the installed version code. Example: server 12,
     * installed 10 gives true; server 10, installed 10 gives false. Parse errors are logged and
     * give false.
     */
    public static boolean isUpdateAvailable(Context mCon) {
        boolean update_available = false;
        try {
            String lastResponseData = AppUtils.loadStringPref(mCon, "last_responce_data", "");

            if (lastResponseData != null && lastResponseData.length() > 0) {

                Type type = new TypeToken<ResponseApp>() {
                }.getType();

                ResponseApp responseApp = new Gson().fromJson(lastResponseData, type);

                if (responseApp != null && responseApp.statuscode == 1) {

                    if (responseApp.update_app == 1 || responseApp.update_app == 2) {
                        // The comparison is strictly greater, so a server code equal to or lower
                        // than the installed code never reports an update.
                        if (responseApp.current_version_code > AppUtils.getAppVersionCode(mCon)) {
                            update_available = true;
                        }
                    }
                }

            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return update_available;
    }

    /**
     * Writes a full set of defaults first, then overrides them from the stored meta_data JSON,
     * then may force some values again based on add_data. The defaults are written even when
     * meta_data is empty, so this method always resets intervals, percentages and check flags.
     * Keys such as max_ad_error_count and clear_data_count get no default here.
     */
    public static void applyMetaDataResponse(Context mCon) {
        AppUtils.saveIntPref(mCon, "banner_ad_percentage", 2);
        AppUtils.saveIntPref(mCon, "native_banner_ad_percentage", 2);
        AppUtils.saveIntPref(mCon, "interstitial_ad_percentage", 2);
        AppUtils.saveLongPref(mCon, "impressions_interval", 0L);
        AppUtils.saveLongPref(mCon, "rewarded_video_ad_impressions_interval", 0L);
        // Zeroing the temporary rewarded interval here means canShowRewardedVideoAd returns true
        // until something else stores a non-zero value for it.
        AppUtils.saveLongPref(mCon, "rewarded_video_ad_impressions_interval_temp", 0L);
        AppUtils.saveBooleanPref(mCon, "check_google_rewarded_video_ad", false);
        AppUtils.saveBooleanPref(mCon, "check_previous_load_add_data", false);
        AppUtils.saveBooleanPref(mCon, "check_previous_load_banner_add_data", false);
        AppUtils.saveBooleanPref(mCon, "check_previous_load_native_banner_add_data", false);
        AppUtils.saveBooleanPref(mCon, "check_previous_load_native_add_data", false);
        // Default used when meta_data is missing or its last_update_data_interval is 0.
        AppUtils.saveLongPref(mCon, "last_update_data_interval", 3600000L);
        AppUtils.saveBooleanPref(mCon, "send_daily_notification", true);
        AppUtils.saveIntPref(mCon, "daily_notification_interval", 1);

        // Nothing below runs when meta_data is empty, so in that case only the defaults above
        // remain, including the add_data override at the end being skipped.
        String metaData = AppUtils.loadStringPref(mCon, "meta_data", "");
        if (metaData != null && metaData.length() > 0) {
            try {

                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();

                MetaDataCategory meta = new Gson().fromJson(metaData, type);

                if (meta != null) {

                    // Numeric fields use 0 to mean keep the default, so the server cannot store an
                    // explicit 0. Example: daily_notification_interval 0 leaves the default 1 in
                    // place.
                    if (meta.daily_notification_interval != 0) {
                        Logger.log(TAG, "setMetaDataResponse daily_notification_interval:" + meta.daily_notification_interval);
                        AppUtils.saveIntPref(mCon, "daily_notification_interval", meta.daily_notification_interval);
                    }

                    // Flag fields have no keep-default case: anything other than 1, including a
                    // field absent from the JSON, stores false over the default.
                    if (meta.send_daily_notification == 1) {
                        AppUtils.saveBooleanPref(mCon, "send_daily_notification", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "send_daily_notification", false);
                    }

                    if (meta.facebook_start_activity_ad == 1) {
                        AppUtils.saveBooleanPref(mCon, "facebook_start_activity_ad", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "facebook_start_activity_ad", false);
                    }

                    if (meta.show_process_ad == 1) {
                        AppUtils.saveBooleanPref(mCon, "show_process_ad", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "show_process_ad", false);
                    }

                    // Non-zero only; a server value of 0 keeps the default 0 written above, which
                    // canShowInterstitialByImpressions treats as no limit.
                    if (meta.impressions_interval != 0) {
                        Logger.log(TAG, "setMetaDataResponse impressions_interval:" + meta.impressions_interval);
                        AppUtils.saveLongPref(mCon, "impressions_interval", meta.impressions_interval);
                    }

                    // Only the configured rewarded interval is updated. The temp key was zeroed
                    // above and is not set from meta_data here.
                    if (meta.rewarded_video_ad_impressions_interval != 0) {
                        Logger.log(TAG, "setMetaDataResponse rewarded_video_ad_impressions_interval:" + meta.rewarded_video_ad_impressions_interval);
                        AppUtils.saveLongPref(mCon, "rewarded_video_ad_impressions_interval", meta.rewarded_video_ad_impressions_interval);
                    }

                    Logger.log(TAG, "setMetaDataResponse check_google_rewarded_video_ad:" + meta.check_google_rewarded_video_ad);
                    if (meta.check_google_rewarded_video_ad == 1) {
                        AppUtils.saveBooleanPref(mCon, "check_google_rewarded_video_ad", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "check_google_rewarded_video_ad", false);
                    }

                    // Unlike the other numeric fields this always writes. A zero
                    // direct_ad_error_count falls back to 5, the same fallback every error handler
                    // uses when the key is absent.
                    if (meta.direct_ad_error_count != 0) {
                        AppUtils.saveIntPref(mCon, "max_ad_error_count", meta.direct_ad_error_count);
                    } else {
                        AppUtils.saveIntPref(mCon, "max_ad_error_count", 5);
                    }

                    if (meta.check_previous_load_add_data == 1) {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_add_data", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_add_data", false);
                    }
                    if (meta.check_previous_load_banner_add_data == 1) {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_banner_add_data", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_banner_add_data", false);
                    }
                    if (meta.check_previous_load_native_banner_add_data == 1) {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_native_banner_add_data", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_native_banner_add_data", false);
                    }

                    if (meta.check_previous_load_native_add_data == 1) {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_native_add_data", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "check_previous_load_native_add_data", false);
                    }

                    // No default is written for clear_data_count, so a zero here leaves whatever
                    // value was stored before.
                    if (meta.clear_data_count != 0) {
                        Logger.log(TAG, "setMetaDataResponse clear_data_count:" + meta.clear_data_count);
                        AppUtils.saveIntPref(mCon, "clear_data_count", meta.clear_data_count);
                    }

                    if (meta.last_update_data_interval != 0L) {
                        Logger.log(TAG, "setMetaDataResponse last_update_data_interval:" + meta.last_update_data_interval);
                        AppUtils.saveLongPref(mCon, "last_update_data_interval", meta.last_update_data_interval);
                    }

                    // Percentages get defaults of 2 above and are replaced only by non-zero server
                    // values; the add_data check below may still reduce them to 1.
                    if (meta.interstitial_ad_percentage != 0) {
                        Logger.log(TAG, "setMetaDataResponse interstitial_ad_percentage:" + meta.interstitial_ad_percentage);
                        AppUtils.saveIntPref(mCon, "interstitial_ad_percentage", meta.interstitial_ad_percentage);
                    }

                    if (meta.banner_ad_percentage != 0) {
                        Logger.log(TAG, "setMetaDataResponse banner_ad_percentage:" + meta.banner_ad_percentage);
                        AppUtils.saveIntPref(mCon, "banner_ad_percentage", meta.banner_ad_percentage);
                    }

                    if (meta.native_banner_ad_percentage != 0) {
                        Logger.log(TAG, "setMetaDataResponse native_banner_ad_percentage:" + meta.native_banner_ad_percentage);
                        AppUtils.saveIntPref(mCon, "native_banner_ad_percentage", meta.native_banner_ad_percentage);
                    }

                    // Stored false whenever the field is not exactly 1, including when the JSON
                    // omits it.
                    if (meta.set_dashboard_next_previous == 1) {
                        AppUtils.saveBooleanPref(mCon, "set_dashboard_next_previous", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "set_dashboard_next_previous", false);
                    }
                    if (meta.set_shayari_next_previous == 1) {
                        AppUtils.saveBooleanPref(mCon, "set_shayari_next_previous", true);
                    } else {
                        AppUtils.saveBooleanPref(mCon, "set_shayari_next_previous", false);
                    }

                }

                // Runs after the meta overrides and whether or not meta parsed to null, but only
                // inside the non-empty meta_data branch. add_data is read with default 1, so a
                // never-written key skips this block. Example: add_data 4 with a server
                // banner_ad_percentage of 3 ends with banner_ad_percentage 1 and all check flags
                // false.
                if (AppUtils.loadIntPref(mCon, "add_data", 1) == 3 || AppUtils.loadIntPref(mCon, "add_data", 1) == 4 || AppUtils.loadIntPref(mCon, "add_data", 1) == 0) {
                    AppUtils.saveIntPref(mCon, "banner_ad_percentage", 1);
                    AppUtils.saveIntPref(mCon, "native_banner_ad_percentage", 1);
                    AppUtils.saveIntPref(mCon, "interstitial_ad_percentage", 1);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_add_data", false);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_banner_add_data", false);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_native_banner_add_data", false);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_native_add_data", false);

                }

            } catch (Exception e) {
                // Errors are printed rather than logged through Logger. Defaults and any overrides
                // written before the exception remain.
                e.printStackTrace();
            }
        }

    }

    /**
     * Repeats only the add_data part of saveAppResponse under the same parse and statuscode
     * guards. Calling it undoes any mode changes the error handlers made to the per-slot keys
     * without touching ids or flags.
     */
    public static void saveAddDataResponse(Context mCon) {
        try {

            String lastResponseData = AppUtils.loadStringPref(mCon, "last_responce_data", "");

            if (lastResponseData != null && lastResponseData.length() > 0) {

                Type type = new TypeToken<ResponseApp>() {
                }.getType();

                ResponseApp responseApp = new Gson().fromJson(lastResponseData, type);

                if (responseApp != null && responseApp.statuscode == 1) {

                    AppUtils.saveIntPref(mCon, "add_data", responseApp.add_data);
                    AppUtils.saveIntPref(mCon, "banner_add_data", responseApp.add_data);
                    AppUtils.saveIntPref(mCon, "interstitial_add_data", responseApp.add_data);
                    AppUtils.saveIntPref(mCon, "native_banner_add_data", responseApp.add_data);

                }

            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears the activity filter first, so when meta_data is empty or has no
     * ad_display_activity_data list the stored filter is empty and canShowDisplayActivityAd allows
     * every screen. Each non-empty id list supplies one id chosen by the current hour.
     */
    public static void setAddIdsData(Context mCon) {

        AppUtils.saveStringPref(mCon, "ad_display_activity_data", "");

        String metaData = AppUtils.loadStringPref(mCon, "meta_data", "");
        if (metaData != null && metaData.length() > 0) {
            try {

                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();

                MetaDataCategory meta = new Gson().fromJson(metaData, type);
                if (meta != null) {
                    // The hour of the day picks which id from each list is used
                    int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    Logger.log(TAG, "setAddIdsDataResponse hourOfDay:" + hourOfDay);

                    // Index is hourOfDay modulo list size, so the choice stays fixed within an
                    // hour and cycles through the list across hours. Example: hour 14 with three
                    // ids picks index 2, hour 15 picks index 0. A null or empty list keeps the id
                    // already stored.
                    if (meta.google_banner_id_data != null && !meta.google_banner_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "google_banner_id", meta.google_banner_id_data.get(hourOfDay % meta.google_banner_id_data.size()));
                        // The id is read back through AdConfig after saving, so the log shows what
                        // AdConfig's getter returns for this key rather than the raw list entry.
                        Logger.log(TAG, "setAddIdsDataResponse google_banner_id>>" + new AdConfig().getGoogleBannerId(mCon));
                    }

                    if (meta.google_interstitial_id_data != null && !meta.google_interstitial_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "google_interstitial_id", meta.google_interstitial_id_data.get(hourOfDay % meta.google_interstitial_id_data.size()));
                        Logger.log(TAG, "setAddIdsDataResponse google_interstitial_id>>" + new AdConfig().getGoogleInterstitialId(mCon));
                    }

                    if (meta.google_native_banner_id_data != null && !meta.google_native_banner_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "google_native_banner_id", meta.google_native_banner_id_data.get(hourOfDay % meta.google_native_banner_id_data.size()));
                        Logger.log(TAG, "setAddIdsDataResponse google_native_banner_id>>" + new AdConfig().getGoogleNativeBannerId(mCon));
                    }

                    if (meta.google_native_id_data != null && !meta.google_native_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "google_native_id", meta.google_native_id_data.get(hourOfDay % meta.google_native_id_data.size()));
                        Logger.log(TAG, "setAddIdsDataResponse google_native_id>>" + new AdConfig().getGoogleNativeId(mCon));
                    }

                    // Same hour-based pick as the google lists, applied to the facebook keys that
                    // the error handlers check for emptiness before switching slots.
                    if (meta.facebook_banner_id_data != null && !meta.facebook_banner_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "facebook_banner_id", meta.facebook_banner_id_data.get(hourOfDay % meta.facebook_banner_id_data.size()));
                        Logger.log(TAG, "setAddIdsDataResponse facebook_banner_id>>" + new AdConfig().getFacebookBannerId(mCon));
                    }

                    if (meta.facebook_interstitial_id_data != null && !meta.facebook_interstitial_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "facebook_interstitial_id", meta.facebook_interstitial_id_data.get(hourOfDay % meta.facebook_interstitial_id_data.size()));
                        Logger.log(TAG, "setAddIdsDataResponse facebook_interstitial_id>>" + new AdConfig().getFacebookInterstitialId(mCon));
                    }

                    if (meta.facebook_native_banner_id_data != null && !meta.facebook_native_banner_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "facebook_native_banner_id", meta.facebook_native_banner_id_data.get(hourOfDay % meta.facebook_native_banner_id_data.size()));
                        Logger.log(TAG, "setAddIdsDataResponse facebook_native_banner_id>>" + new AdConfig().getFacebookNativeBannerId(mCon));
                    }

                    if (meta.facebook_native_id_data != null && !meta.facebook_native_id_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "facebook_native_id", meta.facebook_native_id_data.get(hourOfDay % meta.facebook_native_id_data.size()));
                        Logger.log(TAG, "setAddIdsDataResponse facebook_native_id>>" + new AdConfig().getFacebookNativeId(mCon));
                    }
                    // canShowDisplayActivityAd splits the stored string on commas, so the joined
                    // form has to use a comma separator for its entries to match.
                    if (meta.ad_display_activity_data != null && !meta.ad_display_activity_data.isEmpty()) {
                        AppUtils.saveStringPref(mCon, "ad_display_activity_data", AppUtils.joinStrings(meta.ad_display_activity_data));
                        Logger.log(TAG, "setAddIdsDataResponse ad_display_activity_data>>" + AppUtils.loadStringPref(mCon, "ad_display_activity_data", ""));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts interstitial failures for the facebook direct ad. Once the count reaches
     * max_ad_error_count, default 5: modes 1 or 2 become 4 when a google interstitial id is
     * stored, otherwise 0, and any other mode becomes 0. The counter is reset only when the mode
     * switches to 4. Example: max 5 and mode 1 with a google id give mode 4 and counter 0 on the
     * fifth error.
     */
    public static void incrementFacebookDirectAdError(Context mCon) {
        AppUtils.saveIntPref(mCon, "direct_ad_facebook_error_count", AppUtils.loadIntPref(mCon, "direct_ad_facebook_error_count", 0) + 1);
        Logger.log(TAG, "*********** Interstitial incrementFacebookDirect AdError *********");
        Logger.log(TAG, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.loadIntPref(mCon, "interstitial_add_data", 1));
        Logger.log(TAG, "Interstitial incrementFacebookDirect AdError DIRECT_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.loadIntPref(mCon, "direct_ad_facebook_error_count", 0));
        // The counter is compared after the increment, so with max 5 the fifth call is the first
        // that enters this branch. In the paths that leave the counter unreset, every later call
        // enters it again.
        if (AppUtils.loadIntPref(mCon, "direct_ad_facebook_error_count", 0) >= AppUtils.loadIntPref(mCon, "max_ad_error_count", 5)) {
            Logger.log(TAG, "Interstitial incrementFacebookDirect AdError Facebook DirectAd Max Error Occurs");
            if (AppUtils.loadIntPref(mCon, "interstitial_add_data", 1) == 1 || AppUtils.loadIntPref(mCon, "interstitial_add_data", 1) == 2) {
                if (new AdConfig().getGoogleInterstitialId(mCon).length() != 0) {
                    // Switching to 4 also forces percentage 1 and clears the previous-load check,
                    // matching what applyMetaDataResponse does when add_data is already 4.
                    AppUtils.saveIntPref(mCon, "interstitial_add_data", 4);
                    AppUtils.saveIntPref(mCon, "interstitial_ad_percentage", 1);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_add_data", false);
                    AppUtils.saveIntPref(mCon, "direct_ad_facebook_error_count", 0);
                } else {
                    AppUtils.saveIntPref(mCon, "interstitial_add_data", 0);
                }
            } else if (AppUtils.loadIntPref(mCon, "interstitial_add_data", 1) == 3) {
                AppUtils.saveIntPref(mCon, "interstitial_add_data", 0);
            } else {
                AppUtils.saveIntPref(mCon, "interstitial_add_data", 0);
            }
        }

        Logger.log(TAG, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.loadIntPref(mCon, "interstitial_add_data", 1));
        Logger.log(TAG, "*********** Interstitial incrementFacebookDirect AdError *********");
    }

    /**
     * Same threshold logic as the facebook direct handler, but with the native banner counter and
     * mode key. The switch to 4 needs a non-empty google native banner id.
     */
    public static void incrementFacebookNativeBannerAdError(Context mCon) {
        AppUtils.saveIntPref(mCon, "native_banner_ad_facebook_error_count", AppUtils.loadIntPref(mCon, "native_banner_ad_facebook_error_count", 0) + 1);
        Logger.log(TAG, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
        Logger.log(TAG, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.loadIntPref(mCon, "native_banner_add_data", 1));
        Logger.log(TAG, "NativeBanner incrementFacebookNativeBanner AdError NATIVE_BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.loadIntPref(mCon, "native_banner_ad_facebook_error_count", 0));
        if (AppUtils.loadIntPref(mCon, "native_banner_ad_facebook_error_count", 0) >= AppUtils.loadIntPref(mCon, "max_ad_error_count", 5)) {
            Logger.log(TAG, "NativeBanner incrementFacebookNativeBanner AdError Facebook NativeBannerAd Max Error Occurs");
            if (AppUtils.loadIntPref(mCon, "native_banner_add_data", 1) == 1 || AppUtils.loadIntPref(mCon, "native_banner_add_data", 1) == 2) {
                if (new AdConfig().getGoogleNativeBannerId(mCon).length() != 0) {
                    AppUtils.saveIntPref(mCon, "native_banner_add_data", 4);
                    AppUtils.saveIntPref(mCon, "native_banner_ad_percentage", 1);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_native_banner_add_data", false);
                    AppUtils.saveIntPref(mCon, "native_banner_ad_facebook_error_count", 0);
                } else {
                    AppUtils.saveIntPref(mCon, "native_banner_add_data", 0);
                }
            } else if (AppUtils.loadIntPref(mCon, "native_banner_add_data", 1) == 3) {
                AppUtils.saveIntPref(mCon, "native_banner_add_data", 0);
            } else {
                AppUtils.saveIntPref(mCon, "native_banner_add_data", 0);
            }
        }

        Logger.log(TAG, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.loadIntPref(mCon, "native_banner_add_data", 1));
        Logger.log(TAG, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
    }

    /**
     * Same threshold logic applied to banner slots: the banner counter drives banner_add_data, and
     * the switch to 4 depends on a stored google banner id.
     */
    public static void incrementFacebookBannerAdError(Context mCon) {
        AppUtils.saveIntPref(mCon, "banner_ad_facebook_error_count", AppUtils.loadIntPref(mCon, "banner_ad_facebook_error_count", 0) + 1);
        Logger.log(TAG, "*********** Banner incrementFacebookBanner AdError *********");
        Logger.log(TAG, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.loadIntPref(mCon, "banner_add_data", 1));
        Logger.log(TAG, "Banner incrementFacebookBanner AdError BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.loadIntPref(mCon, "banner_ad_facebook_error_count", 0));
        if (AppUtils.loadIntPref(mCon, "banner_ad_facebook_error_count", 0) >= AppUtils.loadIntPref(mCon, "max_ad_error_count", 5)) {
            Logger.log(TAG, "Banner incrementFacebookBanner AdError Facebook BannerAd Max Error Occurs");
            if (AppUtils.loadIntPref(mCon, "banner_add_data", 1) == 1 || AppUtils.loadIntPref(mCon, "banner_add_data", 1) == 2) {
                if (new AdConfig().getGoogleBannerId(mCon).length() != 0) {
                    AppUtils.saveIntPref(mCon, "banner_add_data", 4);
                    AppUtils.saveIntPref(mCon, "banner_ad_percentage", 1);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_banner_add_data", false);
                    AppUtils.saveIntPref(mCon, "banner_ad_facebook_error_count", 0);
                } else {
                    AppUtils.saveIntPref(mCon, "banner_add_data", 0);
                }
            } else if (AppUtils.loadIntPref(mCon, "banner_add_data", 1) == 3) {
                AppUtils.saveIntPref(mCon, "banner_add_data", 0);
            } else {
                AppUtils.saveIntPref(mCon, "banner_add_data", 0);
            }
        }

        Logger.log(TAG, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.loadIntPref(mCon, "banner_add_data", 1));
        Logger.log(TAG, "*********** Banner incrementFacebookBanner AdError *********");
    }

    /**
     * Mirror of the facebook direct handler for google failures. At the threshold, modes 1 or 2
     * switch to 3 when a facebook interstitial id is stored, and otherwise to 0; mode 4 and every
     * other mode become 0. The counter is reset only on the switch to 3.
     */
    public static void incrementGoogleDirectAdError(Context mCon) {

        AppUtils.saveIntPref(mCon, "direct_ad_google_error_count", AppUtils.loadIntPref(mCon, "direct_ad_google_error_count", 0) + 1);

        Logger.log(TAG, "*********** Interstitial incrementGoogleDirect AdError *********");
        Logger.log(TAG, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.loadIntPref(mCon, "interstitial_add_data", 1));
        Logger.log(TAG, "Interstitial incrementGoogleDirect AdError DIRECT_AD_GOOGLE_ERROR_COUNT:" + AppUtils.loadIntPref(mCon, "direct_ad_google_error_count", 0));

        if (AppUtils.loadIntPref(mCon, "direct_ad_google_error_count", 0) >= AppUtils.loadIntPref(mCon, "max_ad_error_count", 5)) {

            Logger.log(TAG, "Interstitial incrementGoogleDirect AdError Google DirectAd Max Error Occurs");

            // With these two handlers a slot in mode 1 or 2 can move to 3 or 4, but a slot already
            // in 3 or 4 only moves to 0 once the matching network also reaches its threshold.
            if (AppUtils.loadIntPref(mCon, "interstitial_add_data", 1) == 1 || AppUtils.loadIntPref(mCon, "interstitial_add_data", 1) == 2) {
                if (new AdConfig().getFacebookInterstitialId(mCon).length() != 0) {
                    AppUtils.saveIntPref(mCon, "interstitial_add_data", 3);
                    AppUtils.saveIntPref(mCon, "interstitial_ad_percentage", 1);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_add_data", false);
                    AppUtils.saveIntPref(mCon, "direct_ad_google_error_count", 0);
                } else {
                    AppUtils.saveIntPref(mCon, "interstitial_add_data", 0);
                }
            } else if (AppUtils.loadIntPref(mCon, "interstitial_add_data", 1) == 4) {
                AppUtils.saveIntPref(mCon, "interstitial_add_data", 0);
            } else {
                AppUtils.saveIntPref(mCon, "interstitial_add_data", 0);
            }
        }

        Logger.log(TAG, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.loadIntPref(mCon, "interstitial_add_data", 1));
        Logger.log(TAG, "*********** Interstitial incrementGoogleDirect AdError *********");
    }

    /**
     * Google native banner mirror: the switch to 3 needs a facebook native banner id, and mode 4
     * or any other mode at the threshold becomes 0.
     */
    public static void incrementGoogleNativeBannerAdError(Context mCon) {
        AppUtils.saveIntPref(mCon, "native_banner_ad_google_error_count", AppUtils.loadIntPref(mCon, "native_banner_ad_google_error_count", 0) + 1);
        Logger.log(TAG, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
        Logger.log(TAG, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.loadIntPref(mCon, "native_banner_add_data", 1));
        Logger.log(TAG, "NativeBanner incrementGoogleNativeBanner AdError NATIVE_BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.loadIntPref(mCon, "native_banner_ad_google_error_count", 0));
        if (AppUtils.loadIntPref(mCon, "native_banner_ad_google_error_count", 0) >= AppUtils.loadIntPref(mCon, "max_ad_error_count", 5)) {
            Logger.log(TAG, "NativeBanner incrementGoogleNativeBanner AdError Google NativeBannerAd Max Error Occurs");
            if (AppUtils.loadIntPref(mCon, "native_banner_add_data", 1) == 1 || AppUtils.loadIntPref(mCon, "native_banner_add_data", 1) == 2) {
                if (new AdConfig().getFacebookNativeBannerId(mCon).length() != 0) {
                    AppUtils.saveIntPref(mCon, "native_banner_add_data", 3);
                    AppUtils.saveIntPref(mCon, "native_banner_ad_percentage", 1);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_native_banner_add_data", false);
                    AppUtils.saveIntPref(mCon, "native_banner_ad_google_error_count", 0);
                } else {
                    AppUtils.saveIntPref(mCon, "native_banner_add_data", 0);
                }
            } else if (AppUtils.loadIntPref(mCon, "native_banner_add_data", 1) == 4) {
                AppUtils.saveIntPref(mCon, "native_banner_add_data", 0);
            } else {
                AppUtils.saveIntPref(mCon, "native_banner_add_data", 0);
            }
        }

        Logger.log(TAG, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.loadIntPref(mCon, "native_banner_add_data", 1));
        Logger.log(TAG, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
    }

    /**
     * Google banner mirror: the switch to 3 needs a facebook banner id; otherwise banner_add_data
     * becomes 0 at the threshold.
     */
    public static void incrementGoogleBannerAdError(Context mCon) {
        AppUtils.saveIntPref(mCon, "banner_ad_google_error_count", AppUtils.loadIntPref(mCon, "banner_ad_google_error_count", 0) + 1);
        Logger.log(TAG, "*********** Banner incrementGoogleBanner AdError *********");
        Logger.log(TAG, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.loadIntPref(mCon, "banner_add_data", 1));
        Logger.log(TAG, "Banner incrementGoogleBanner AdError BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.loadIntPref(mCon, "banner_ad_google_error_count", 0));
        if (AppUtils.loadIntPref(mCon, "banner_ad_google_error_count", 0) >= AppUtils.loadIntPref(mCon, "max_ad_error_count", 5)) {
            Logger.log(TAG, "Banner incrementGoogleBanner AdError Google BannerAd Max Error Occurs");
            if (AppUtils.loadIntPref(mCon, "banner_add_data", 1) == 1 || AppUtils.loadIntPref(mCon, "banner_add_data", 1) == 2) {
                if (new AdConfig().getFacebookBannerId(mCon).length() != 0) {
                    AppUtils.saveIntPref(mCon, "banner_add_data", 3);
                    AppUtils.saveIntPref(mCon, "banner_ad_percentage", 1);
                    AppUtils.saveBooleanPref(mCon, "check_previous_load_banner_add_data", false);
                    AppUtils.saveIntPref(mCon, "banner_ad_google_error_count", 0);
                } else {
                    AppUtils.saveIntPref(mCon, "banner_add_data", 0);
                }
            } else if (AppUtils.loadIntPref(mCon, "banner_add_data", 1) == 4) {
                AppUtils.saveIntPref(mCon, "banner_add_data", 0);
            } else {
                AppUtils.saveIntPref(mCon, "banner_add_data", 0);
            }
        }

        Logger.log(TAG, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.loadIntPref(mCon, "banner_add_data", 1));
        Logger.log(TAG, "*********** Banner incrementGoogleBanner AdError *********");
    }

    /**
     * Returns true whenever the temp interval is 0. Otherwise it returns true only once the time
     * since the stored previous-load timestamp reaches temp, then zeroes temp. The first block's
     * writes change only later calls, because this call decides with the values read at the start.
     * Example: set 60000, temp 180000, previous T, call at T+70000 stores temp 120000 and previous
     * T+60000 and still returns false.
     */
    public static boolean canShowRewardedVideoAd(Context mCon) {
        boolean can_reward_impression = true;

        long previous_ad_impressions_interval = AppUtils.loadLongPref(mCon, "rewarded_video_ad_previous_load_add_timemills", 0L);

        long rewarded_video_add_data_impressions_interval_temp = AppUtils.loadLongPref(mCon, "rewarded_video_ad_impressions_interval_temp", 0L);

        long set_ad_impressions_interval = AppUtils.loadLongPref(mCon, "rewarded_video_ad_impressions_interval", 0L);

        Logger.log(TAG, "*********** canAdRewardVideoImpressionsInterval *********");
        Logger.log(TAG, "previous_ad_impressions_interval:" + previous_ad_impressions_interval);
        Logger.log(TAG, "set_ad_impressions_interval:" + rewarded_video_add_data_impressions_interval_temp);
        Logger.log(TAG, "difference:" + (System.currentTimeMillis() - previous_ad_impressions_interval));
        // Runs only while temp differs from the configured interval. Each elapsed interval moves
        // the stored timestamp forward by one interval and takes one interval off temp. Example:
        // once temp reaches 60000 and equals set, this block stops and the check below compares
        // directly against 60000.
        if (rewarded_video_add_data_impressions_interval_temp != 0 && rewarded_video_add_data_impressions_interval_temp != set_ad_impressions_interval) {
            if (System.currentTimeMillis() - previous_ad_impressions_interval >= set_ad_impressions_interval) {
                AppUtils.saveLongPref(mCon, "rewarded_video_ad_impressions_interval_temp", rewarded_video_add_data_impressions_interval_temp - set_ad_impressions_interval);
                AppUtils.saveLongPref(mCon, "rewarded_video_ad_previous_load_add_timemills", previous_ad_impressions_interval + set_ad_impressions_interval);
                Logger.log(TAG, "REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL:" + AppUtils.loadLongPref(mCon, "rewarded_video_ad_impressions_interval", 0L));
                Logger.log(TAG, "REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL_TEMP:" + AppUtils.loadLongPref(mCon, "rewarded_video_ad_impressions_interval_temp", 0L));
                Logger.log(TAG, "REWARDED_VIDEO_AD_PREVIOUS_LOAD_ADD_TIMEMILLIS:" + AppUtils.loadLongPref(mCon, "rewarded_video_ad_previous_load_add_timemills", 0L));
            }
        }

        // Decides using the locals read at the top, not the values just saved above. When true,
        // temp is zeroed, so the following calls return true until temp is made non-zero again.
        if (rewarded_video_add_data_impressions_interval_temp != 0) {
            if (System.currentTimeMillis() - previous_ad_impressions_interval >= rewarded_video_add_data_impressions_interval_temp) {
                can_reward_impression = true;
                AppUtils.saveLongPref(mCon, "rewarded_video_ad_impressions_interval_temp", 0L);
            } else {
                can_reward_impression = false;
            }
        } else {
            AppUtils.saveLongPref(mCon, "rewarded_video_ad_impressions_interval_temp", 0L);
        }

        Logger.log(TAG, "can_reward_impression:" + can_reward_impression);
        Logger.log(TAG, "*********** canAdRewardVideoImpressionsInterval *********");
        return can_reward_impression;
    }

    /**
     * An impressions_interval of 0 always allows an interstitial. Otherwise it allows one only
     * when at least that long has passed since previous_load_add_timemills. Example: interval
     * 30000, last load at T, call at T+20000 returns false, at T+30000 true. A never-stored
     * timestamp defaults to 0, so the first check passes. Nothing is written here; the caller must
     * store the timestamp.
     */
    public static boolean canShowInterstitialByImpressions(Context mCon) {
        boolean can_ad_impression = true;

        long previous_ad_impressions_interval = AppUtils.loadLongPref(mCon, "previous_load_add_timemills", 0L);

        long set_ad_impressions_interval = AppUtils.loadLongPref(mCon, "impressions_interval", 0L);

        Logger.log(TAG, "*********** canAdImpressionsInterval *********");

        Logger.log(TAG, "previous_ad_impressions_interval:" + previous_ad_impressions_interval);
        Logger.log(TAG, "set_ad_impressions_interval:" + set_ad_impressions_interval);
        Logger.log(TAG, "difference:" + (System.currentTimeMillis() - previous_ad_impressions_interval));

        if (set_ad_impressions_interval != 0) {
            if (System.currentTimeMillis() - previous_ad_impressions_interval >= set_ad_impressions_interval) {
                can_ad_impression = true;
            } else {
                can_ad_impression = false;
            }
        }

        Logger.log(TAG, "can_ad_impression:" + can_ad_impression);
        Logger.log(TAG, "*********** canAdImpressionsInterval *********");
        return can_ad_impression;
    }

    /**
     * Sets the direct-ad rotate counter to 0. The values read back afterwards are used only for
     * logging.
     */
    public static void resetDirectAdCounter(Context mCon) {
        try {
            AppUtils.saveIntPref(mCon, "rotate_ad_direct_counter", 0);
            int rotate_ad = AppUtils.loadIntPref(mCon, "rotate_ad_direct_counter", 0);
            int direct_position = AppUtils.loadIntPref(mCon, "direct_position", 4);

            Logger.log(TAG, "*********** resetDirectAdCounter *********");
            Logger.log(TAG, "rotate_ad_direct_counter:" + rotate_ad);
            Logger.log(TAG, "direct_position:" + direct_position);
            Logger.log(TAG, "*********** resetDirectAdCounter *********");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the rotate counter, starting from 0 if the key was never written;
     * canShowDirectAd compares the result against direct_position.
     */
    public static void incrementDirectAdCounter(Context mCon) {
        AppUtils.saveIntPref(mCon, "rotate_ad_direct_counter", AppUtils.loadIntPref(mCon, "rotate_ad_direct_counter", 0) + 1);

        int rotate_ad = AppUtils.loadIntPref(mCon, "rotate_ad_direct_counter", 0);
        int direct_position = AppUtils.loadIntPref(mCon, "direct_position", 4);

        Logger.log(TAG, "*********** incrementDirectAdCounter *********");
        Logger.log(TAG, "rotate_ad_direct_counter:" + rotate_ad);
        Logger.log(TAG, "direct_position:" + direct_position);
        Logger.log(TAG, "*********** incrementDirectAdCounter *********");
    }

    /**
     * True once the rotate counter has reached direct_position, default 4. Example: after a reset,
     * four increments make this true. The counter is not reset here, so it stays true until
     * resetDirectAdCounter is called.
     */
    public static boolean canShowDirectAd(Context mCon) {

        int rotate_ad = AppUtils.loadIntPref(mCon, "rotate_ad_direct_counter", 0);
        int direct_position = AppUtils.loadIntPref(mCon, "direct_position", 4);


        Logger.log(TAG, "*********** canShowDirectAd *********");
        Logger.log(TAG, "rotate_ad_direct_counter:" + rotate_ad);
        Logger.log(TAG, "direct_position:" + direct_position);

        if (rotate_ad >= direct_position) {
            Logger.log(TAG, "*********** canShowDirectAd *********");
            return true;
        } else {
            Logger.log(TAG, "*********** canShowDirectAd *********");
            return false;
        }

    }

    /**
     * An empty stored list allows every screen. Otherwise the name from AppUtils.getContextName
     * must exactly equal one comma-separated entry. Entries are not trimmed, so "A, B" holds " B"
     * and a name "B" does not match it. Any exception gives false.
     */
    public static boolean canShowDisplayActivityAd(Context mCon) {
        try {
            String activity_name = AppUtils.getContextName(mCon);
            String ad_display_activity_data = AppUtils.loadStringPref(mCon, "ad_display_activity_data", "");

            Logger.log(TAG, "*********** canShowDisplayActivityAd *********");
            Logger.log(TAG, "canShowDisplayActivityAd activity_name:" + activity_name);
            Logger.log(TAG, "canShowDisplayActivityAd ad_display_activity_data:" + ad_display_activity_data);
            if (ad_display_activity_data.length() == 0) {
                Logger.log(TAG, "*********** canShowDisplayActivityAd *********");
                return true;
            } else if (Arrays.asList(ad_display_activity_data.split(",")).contains(activity_name)) {
                Logger.log(TAG, "*********** canShowDisplayActivityAd *********");
                return true;
            } else {
                Logger.log(TAG, "*********** canShowDisplayActivityAd *********");
                return false;
            }

        } catch (Exception e) {
            Logger.logException(e);
            Logger.log(TAG, "*********** canShowDisplayActivityAd *********");
            return false;
        }
    }

    /**
     * The three loading counters start from a default of 1, so the first increment stores 2, and
     * the reset methods below store 1 rather than 0.
     */
    public static void incrementInterstitialLoadingCount(Context mCon) {
        AppUtils.saveIntPref(mCon, "interstitial_ad_loading_generate_count", AppUtils.loadIntPref(mCon, "interstitial_ad_loading_generate_count", 1) + 1);
    }

    public static void incrementBannerLoadingCount(Context mCon) {
        AppUtils.saveIntPref(mCon, "banner_ad_loading_generate_count", AppUtils.loadIntPref(mCon, "banner_ad_loading_generate_count", 1) + 1);
    }

    public static void incrementNativeBannerLoadingCount(Context mCon) {
        AppUtils.saveIntPref(mCon, "native_banner_ad_loading_generate_count", AppUtils.loadIntPref(mCon, "native_banner_ad_loading_generate_count", 1) + 1);
    }

    public static void resetInterstitialLoadingCount(Context mCon) {
        AppUtils.saveIntPref(mCon, "interstitial_ad_loading_generate_count", 1);
    }

    public static void resetBannerLoadingCount(Context mCon) {
        AppUtils.saveIntPref(mCon, "banner_ad_loading_generate_count", 1);
    }

    public static void resetNativeBannerLoadingCount(Context mCon) {
        AppUtils.saveIntPref(mCon, "native_banner_ad_loading_generate_count", 1);
    }

    /**
     * Zeroes all six error counters but leaves every per-slot add_data mode as the handlers left
     * it; saveAddDataResponse is what restores the modes.
     */
    public static void resetAdErrorCounts(Context mCon) {
        AppUtils.saveIntPref(mCon, "direct_ad_facebook_error_count", 0);
        AppUtils.saveIntPref(mCon, "direct_ad_google_error_count", 0);
        AppUtils.saveIntPref(mCon, "native_banner_ad_facebook_error_count", 0);
        AppUtils.saveIntPref(mCon, "native_banner_ad_google_error_count", 0);
        AppUtils.saveIntPref(mCon, "banner_ad_facebook_error_count", 0);
        AppUtils.saveIntPref(mCon, "banner_ad_google_error_count", 0);
    }

}
