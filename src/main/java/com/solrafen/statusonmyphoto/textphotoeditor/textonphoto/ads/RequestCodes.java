package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

// Activity-result and permission request codes (distinct, 16-bit, clear of the literal codes the screens also use),
// two SharedPreferences keys and the fallback notification time
public class RequestCodes {

    /**
     * Codes run from 1001 to 1021 without gaps. A new code takes 1022 onward, must not repeat, and
     * must stay below 65536.
     */
    public static final int APP_SETTINGS = 1001;
    public static final int APP_DETAILS_SETTINGS = 1002;
    public static final int REQUEST_PERMISSION_STORAGE = 1003;
    public static final int LETS_START_PERMISSION = 1004;
    public static final int GALLERY_PERMISSION = 1005;
    public static final int BACKGROUNDS_PERMISSION = 1006;
    public static final int MY_ALBUM_PERMISSION = 1007;
    public static final int MY_IDEAS_PERMISSION = 1008;
    public static final int MY_SHAYARI_PERMISSION = 1009;
    public static final int EDITOR_PERMISSION = 1010;
    public static final int MY_ALBUM_REQUEST = 1011;
    public static final int MY_IDEAS_REQUEST = 1012;
    public static final int STORAGE_REQUEST = 1013;
    public static final int STORAGE_PERMISSION = 1014;
    public static final int STICKER_STORAGE_PERMISSION = 1015;
    public static final int IDEAS_REQUEST = 1016;
    public static final int DETAILS_REQUEST = 1017;
    public static final int SHARE = 1018;
    public static final int SHARE_IMAGE = 1019;
    public static final int SHARE_REQUEST = 1020;
    public static final int SHARE_REQUEST_CODE = 1021;

    // pref key of the FCM token
    public static final String REFID = "refid";
    // pref key of the custom keyboard's language index
    public static final String LANGUAGE_PREF = "keyboard_language";

    // alarm time used when the next one can't be worked out: already past, so the reminder comes at once
    public static final long DEFAULT_NOTIFICATION_TIME = 0L;
}
