/*
 * Turns shifted byte tables from EncodedValues, plus one from ShareHelper, back into strings, and
 * reads ad unit IDs from stored preferences. Each getter in the first groups wraps a byte array in
 * a String and passes it through decodeString, which undoes a fixed per-character shift. Nothing
 * is cached, so every call rebuilds its string. ApiConfig creates a new AdConfig in each of its
 * builders and uses these results as URL pieces and as request parameter keys and values. The ad
 * ID getters work separately: each reads one literal preference key through AppUtils, with an
 * empty string as the default.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config;

import android.content.Context;
import androidx.annotation.NonNull;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;

/**
 * The class holds no fields, so any instance behaves like any other and callers can create a fresh
 * one per use, as ApiConfig does.
 */
public class AdConfig {

    // Shifts every character back by 4 to recover the stored value
    @NonNull
    private String decodeString(String encodedValue) {

        // Any exception, such as the NullPointerException from a null input, is logged and turns
        // into an empty result instead of propagating to the caller.
        try {
            // The output has exactly one char per input char, so an empty input skips the loop and
            // yields an empty string.
            char[] chars = new char[encodedValue.length()];
            for (int i = 0; i < encodedValue.length(); i++) {
                // The subtraction happens in int arithmetic and is cast back to char, so a code of
                // 100 comes out as 96.
                chars[i] = (char) (encodedValue.charAt(i) - 4);
            }
            return String.valueOf(chars);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached only after a caught exception, so callers get an empty string rather than null,
        // which keeps the @NonNull promise.
        return "";
    }

    public String getBaseUrl() {

        // new String(byte[]) maps bytes to chars with the platform default charset before the
        // shift; every stored byte is below 128, so under UTF-8 or any ASCII-based charset each
        // byte becomes one char with the same code.
        return decodeString(new String(EncodedValues.encodedValue1));
    }

    public String getDecodedValue2() {

        return decodeString(new String(EncodedValues.encodedValue2));
    }

    public String getDecodedValue3() {

        return decodeString(new String(EncodedValues.encodedValue3));
    }

    public String getDecodedValue4() {

        return decodeString(new String(EncodedValues.encodedValue4));
    }

    public String getDecodedValue5() {

        return decodeString(new String(EncodedValues.encodedValue5));
    }


    public String getDecodedValue7() {

        return decodeString(new String(EncodedValues.encodedValue7));
    }

    public String getDecodedValue8() {

        return decodeString(new String(EncodedValues.encodedValue8));
    }

    public String getDecodedValue6() {

        return decodeString(new String(EncodedValues.encodedValue6));
    }

    public String getPackageNameHeader() {
        // Field numbers do not follow getter order here: this getter reads encodedValue12, while
        // getTokenHeader reads encodedValue9.
        return decodeString(new String(EncodedValues.encodedValue12));
    }

    public String getTokenHeader() {
        return decodeString(new String(EncodedValues.encodedValue9));
    }

    public String getDecodedValue10() {
        return decodeString(new String(EncodedValues.encodedValue10));
    }

    public String getDecodedValue11() {
        return decodeString(new String(EncodedValues.encodedValue11));
    }


    public String getDecodedExternalValue() {
        // Decoded with the same shift, but the bytes come from ShareHelper rather than
        // EncodedValues.
        return decodeString(new String(ShareHelper.externalValue));
    }

    public String getDeviceIdHeader() {
        // Reads encodedValue13, the last of the header-related fields.
        return decodeString(new String(EncodedValues.encodedValue13));
    }

    public String getDecodedValue14() {
        return decodeString(new String(EncodedValues.encodedValue14));
    }

    public String getDecodedValue15() {
        return decodeString(new String(EncodedValues.encodedValue15));
    }

    public String getDecodedValue16() {
        return decodeString(new String(EncodedValues.encodedValue16));
    }

    public String getDecodedValue17() {
        return decodeString(new String(EncodedValues.encodedValue17));
    }

    public String getDecodedValue18() {
        return decodeString(new String(EncodedValues.encodedValue18));
    }

    public String getDecodedValue19() {
        return decodeString(new String(EncodedValues.encodedValue19));
    }

    public String getDecodedValue20() {
        return decodeString(new String(EncodedValues.encodedValue20));
    }

    public String getDecodedValue21() {
        return decodeString(new String(EncodedValues.encodedValue21));
    }

    public String getDecodedValue22() {
        return decodeString(new String(EncodedValues.encodedValue22));
    }

    public String getDecodedValue23() {
        return decodeString(new String(EncodedValues.encodedValue23));
    }

    public String getDecodedValue24() {
        return decodeString(new String(EncodedValues.encodedValue24));
    }


    // ================================= Application Related =============================================

    public String getDecodedValue25() {
        // The getters in this group supply the keys that ApiConfig.buildDeviceParams pairs with
        // app and device details.
        return decodeString(new String(EncodedValues.encodedValue25));
    }

    public String getDecodedValue26() {
        return decodeString(new String(EncodedValues.encodedValue26));
    }

    public String getVersionNameParam() {
        return decodeString(new String(EncodedValues.encodedValue27));
    }

    public String getDecodedValue28() {
        return decodeString(new String(EncodedValues.encodedValue28));
    }

    public String getDeviceIdParam() {
        return decodeString(new String(EncodedValues.encodedValue29));
    }

    public String getVersionCodeParam() {
        return decodeString(new String(EncodedValues.encodedValue30));
    }

    public String getFcmTokenParam() {
        return decodeString(new String(EncodedValues.encodedValue31));
    }


    // *************************************** Google Ads Keys **********************************************

    public String getGoogleAppId(Context context) {
        // Unlike the getters above, the ad ID getters decode nothing. Each passes a literal key to
        // AppUtils.loadStringPref with an empty-string default, so the key text must match
        // whatever stores the ID.
        return AppUtils.loadStringPref(context, "google_app_id", "");
    }

    public String getGoogleBannerId(Context context) {
        return AppUtils.loadStringPref(context, "google_banner_id", "");
    }

    public String getGoogleInterstitialId(Context context) {
        return AppUtils.loadStringPref(context, "google_interstitial_id", "");
    }

    public String getGoogleNativeBannerId(Context context) {
        return AppUtils.loadStringPref(context, "google_native_banner_id", "");
    }


    public String getGoogleNativeId(Context context) {
        return AppUtils.loadStringPref(context, "google_native_id", "");
    }

    public String getGoogleRewardVideoId(Context context) {
        return AppUtils.loadStringPref(context, "google_reward_video_id", "");
    }

    // *************************************** Facebook Ads Keys **********************************************

    public String getFacebookBannerId(Context context) {
        // Follows the same pattern as the Google getters, with the key names prefixed by facebook
        // instead of google.
        return AppUtils.loadStringPref(context, "facebook_banner_id", "");
    }

    public String getFacebookInterstitialId(Context context) {
        return AppUtils.loadStringPref(context, "facebook_interstitial_id", "");
    }

    public String getFacebookNativeBannerId(Context context) {
        return AppUtils.loadStringPref(context, "facebook_native_banner_id", "");
    }


    public String getFacebookNativeId(Context context) {
        return AppUtils.loadStringPref(context, "facebook_native_id", "");
    }


}
