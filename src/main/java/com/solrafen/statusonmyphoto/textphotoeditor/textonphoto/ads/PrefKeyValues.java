package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

/**
 * Aliases only. Changing REFID's value moves the token to a new key, and the saved token is no
 * longer found.
 */
public class PrefKeyValues {

    // the pref the FCM token is saved under, sent to the server with the device details
    public static final String FCM_TOKEN = RequestCodes.REFID;
}
