/*
 * Assembles endpoint URLs, image URLs and loopj RequestParams for server calls, using strings
 * decoded by AdConfig. Every builder creates its own AdConfig, so each call re-decodes the tables
 * it needs. URL builders join getBaseUrl with one path piece. Parameter builders pair decoded keys
 * with caller arguments, fixed literals or data held by the MyApplication instance. The image and
 * shayari listing builders copy the items the application already holds and send their joined IDs
 * along with the category, a literal 20 and the caller's offset.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config;

import android.content.Context;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.bs.apps.MyApplication;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.PrefKeyValues;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class ApiConfig {

    /**
     * The result is plain concatenation with no slash inserted between base and path, so any
     * separator must already be part of one of the decoded pieces.
     */
    public static String buildAppDataUrl() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue2();
    }

    public static String buildIdeasImagesUrl() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue3();
    }

    /**
     * This builder and buildImagePrefixAlt return identical strings. buildImageUrl uses this one
     * and buildImageUrlBySize uses the other.
     */
    private static String buildImagePrefix() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue4();
    }

    private static String buildImagePrefixAlt() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue4();
    }

    public static String buildShayariListUrl() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue5();
    }

    public static String buildShayariCategoriesUrl() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue8();
    }

    public static String buildIdeasCategoriesUrl() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue7();
    }

    public static String buildDirListUrl() {
        AdConfig config = new AdConfig();
        return config.getBaseUrl() + config.getDecodedValue6();
    }

    // =============================================================================================
    // ================================= Application Parameters Key ===============================
    // =============================================================================================

    public static RequestParams buildDeviceParams(Context context) {
        AdConfig config = new AdConfig();

        // Starts empty so the request is still built if reading the app name fails; in that case
        // the parameter is sent as an empty string.
        String packageName = "";
        try {
            // Produces the form name(package); an app named X with package a.b gives X(a.b).
            packageName = context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
        } catch (Exception e) {
            Logger.logException(e);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put(config.getDecodedValue25(), "356");
        requestParams.put(config.getDecodedValue26(), packageName);
        requestParams.put(config.getVersionNameParam(), AppUtils.getAppVersionName(context));
        requestParams.put(config.getVersionCodeParam(), AppUtils.getAppVersionCode(context));
        requestParams.put(config.getDecodedValue28(), "Google Play Store");
        requestParams.put(config.getDeviceIdParam(), AppUtils.getDeviceId(context));
        // Concatenating with "" turns a null from the preference read into the text null instead
        // of handing null to put.
        requestParams.put(config.getFcmTokenParam(), "" + AppUtils.loadStringPref(context, PrefKeyValues.FCM_TOKEN, ""));
        return requestParams;
    }

    // =============================================================================================
    // ================================= Images Parameters Key ===============================
    // =============================================================================================

    public static RequestParams buildImageParams(Context context, String categoryId, String offset) {
        AdConfig config = new AdConfig();
        // Stays empty if the application context is not a MyApplication or the list read throws,
        // and the ID parameter is then sent empty.
        String imageIds = "";
        try {
            ArrayList<ImageData> data = new ArrayList<>();
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            data.clear();
            // The application's list is copied into a local ArrayList before joining, so the join
            // works on this snapshot.
            data.addAll(myApplication.getImageList());
            imageIds = AppUtils.joinImageIds(data);
        } catch (Exception e) {
            Logger.logException(e);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put(config.getDecodedValue14(), categoryId);
        requestParams.put(config.getDecodedValue15(), config.getDecodedValue20());
        // The same key gets the literal 20 here and -1 in buildBasicParams and buildTaggedParams.
        requestParams.put(config.getDecodedValue16(), String.valueOf(20));
        requestParams.put(config.getDecodedValue17(), offset);
        requestParams.put(config.getDecodedValue18(), config.getDecodedValue21());
        requestParams.put(config.getDecodedValue19(), "" + imageIds);
        return requestParams;
    }


    public static String buildImageUrl(ImageData imageData, int size) {
        // The size is written twice with nothing between, so a size of 300 gives the segment
        // /300300/ and a full result of the form prefix/300300/name/hash.jpg.
        String url = buildImagePrefix() + "/" + size + "" + size + "/" + imageData.name + "/" + imageData.hash + ".jpg";
        // Only spaces are percent-encoded; any other character in name or hash passes through
        // unchanged.
        return url.replace(" ", "%20");
    }

    public static String buildImageUrlBySize(ImageData imageData) {
        // Width and height are joined the same way, so 720 by 1280 gives the segment /7201280/.
        String url = buildImagePrefixAlt() + "/" + imageData.width + "" + imageData.height + "/" + imageData.name + "/" + imageData.hash + ".jpg";
        return url.replace(" ", "%20");
    }


    /**
     * Puts -1 under the two keys that carry the literal 20 and the offset in buildImageParams, and
     * sends no list of known IDs.
     */
    public static RequestParams buildBasicParams(String cateId) {
        AdConfig config = new AdConfig();
        RequestParams requestParams = new RequestParams();
        requestParams.put(config.getDecodedValue22(), cateId);
        requestParams.put(config.getDecodedValue16(), "-1");
        requestParams.put(config.getDecodedValue17(), "-1");
        requestParams.put(config.getDecodedValue18(), config.getDecodedValue21());
        return requestParams;
    }

    /**
     * Builds exactly the same four pairs as buildBasicParams.
     */
    public static RequestParams buildBasicParamsCopy(String cateId) {
        AdConfig config = new AdConfig();
        RequestParams requestParams = new RequestParams();
        requestParams.put(config.getDecodedValue22(), cateId);
        requestParams.put(config.getDecodedValue16(), "-1");
        requestParams.put(config.getDecodedValue17(), "-1");
        requestParams.put(config.getDecodedValue18(), config.getDecodedValue21());
        return requestParams;
    }

    /**
     * Keys the request on a tag ID instead of a category, adds one pair with the literal 1, and
     * then ends with the same three pairs as buildBasicParams.
     */
    public static RequestParams buildTaggedParams(String tagId) {

        AdConfig config = new AdConfig();
        RequestParams requestParams = new RequestParams();
        requestParams.put(config.getDecodedValue23(), tagId);
        requestParams.put(config.getDecodedValue24(), "1");
        requestParams.put(config.getDecodedValue16(), "-1");
        requestParams.put(config.getDecodedValue17(), "-1");
        requestParams.put(config.getDecodedValue18(), config.getDecodedValue21());
        return requestParams;
    }

    // =============================================================================================
    // ================================= Shayari Parameters Key ===================================
    // =============================================================================================


    public static RequestParams buildShayariParams(Context context, String categoryId, String offset) {
        // Mirrors buildImageParams but takes the shayari list from MyApplication and omits the
        // pair built from getDecodedValue15 and getDecodedValue20.
        AdConfig config = new AdConfig();
        String shayariIds = "";
        try {
            ArrayList<ShayariData> data = new ArrayList<>();
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            data.clear();
            data.addAll(myApplication.getShayariList());
            shayariIds = AppUtils.joinShayariIds(data);
        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put(config.getDecodedValue14(), categoryId);
        requestParams.put(config.getDecodedValue16(), String.valueOf(20));
        requestParams.put(config.getDecodedValue17(), offset);
        requestParams.put(config.getDecodedValue18(), config.getDecodedValue21());
        requestParams.put(config.getDecodedValue19(), "" + shayariIds);
        return requestParams;
    }

}
