/*
 * Holds the byte tables that AdConfig decodes. Each array stores text with every character code
 * raised by 4, and AdConfig.decodeString lowers them again. The class is package-private, so only
 * code in this config package can read the fields directly.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config;

class EncodedValues {

    /**
     * Read by getBaseUrl, whose result begins every endpoint and image URL built in ApiConfig.
     */
    static byte[] encodedValue1 = {108, 120, 120, 116, 62, 51, 51, 53, 54, 59, 50, 52, 50, 52, 50, 53, 62, 53, 60, 52, 60, 52, 51};
    static byte[] encodedValue2 = {101, 116, 109, 51, 101, 116, 116, 99, 104, 101, 120, 101};
    static byte[] encodedValue3 = {101, 116, 109, 51, 109, 104, 105, 101, 119, 99, 109, 113, 101, 107, 105, 119};
    /**
     * Both image prefix builders in ApiConfig append the decoded form of this table to the base.
     */
    static byte[] encodedValue4 = {109, 113, 107};
    static byte[] encodedValue5 = {101, 116, 109, 51, 119, 108, 101, 125, 101, 118, 109, 99, 112, 109, 119, 120};
    static byte[] encodedValue6 = {101, 116, 109, 51, 104, 109, 118, 99, 112, 109, 119, 120};
    static byte[] encodedValue7 = {101, 116, 109, 51, 109, 104, 105, 101, 119, 99, 103, 101, 120, 105, 107, 115, 118, 109, 105, 119};
    static byte[] encodedValue8 = {101, 116, 109, 51, 119, 108, 101, 125, 101, 118, 109, 99, 103, 101, 120, 105, 107, 115, 118, 109, 105, 119};
    /**
     * encodedValue9, encodedValue12 and encodedValue13 feed the header getters in AdConfig, whose
     * order differs from the order of these fields.
     */
    static byte[] encodedValue9 = {92, 49, 88, 115, 111, 105, 114};
    static byte[] encodedValue10 = {92, 49, 71, 112, 109, 105, 114, 120};
    /**
     * Holds the same bytes as encodedValue21, so getDecodedValue11 and getDecodedValue21 return
     * equal strings.
     */
    static byte[] encodedValue11 = {101, 114, 104, 118, 115, 109, 104};
    static byte[] encodedValue12 = {92, 49, 84, 101, 103, 111, 101, 107, 105};
    static byte[] encodedValue13 = {92, 49, 72, 105, 122, 109, 103, 105, 49, 77, 104};

    /**
     * final fixes only the array reference. The elements can still be written from this package,
     * and any change would alter every later decode of this field.
     */
    final static byte[] encodedValue14 = {103, 101, 120, 105, 107, 115, 118, 125, 99, 109, 104};
    final static byte[] encodedValue15 = {111, 109, 114, 104};
    final static byte[] encodedValue16 = {112, 109, 113, 109, 120};
    final static byte[] encodedValue17 = {115, 106, 106, 119, 105, 120};
    final static byte[] encodedValue18 = {103, 112, 109, 105, 114, 120};
    final static byte[] encodedValue19 = {105, 124, 103, 112, 121, 104, 105, 99, 109, 104, 119};
    final static byte[] encodedValue20 = {109, 104, 105, 101, 119};
    final static byte[] encodedValue21 = {101, 114, 104, 118, 115, 109, 104};
    final static byte[] encodedValue22 = {104, 109, 118, 99, 109, 104};
    /**
     * Unlike its final neighbours, this field's reference can itself be reassigned within the
     * package.
     */
    static byte[] encodedValue23 = {116, 101, 118, 105, 114, 120, 99, 109, 104};
    static byte[] encodedValue24 = {119, 121, 102};

    // =====================================App Related ==================================================

    final static byte[] encodedValue25 = {101, 116, 116, 99, 109, 104};

    final static byte[] encodedValue26 = {101, 116, 116, 99, 114, 101, 113, 105};

    /**
     * Read by getVersionNameParam for the key that carries the app version name.
     */
    final static byte[] encodedValue27 = {122, 105, 118, 119, 109, 115, 114, 99, 114, 101, 113, 105};

    final static byte[] encodedValue28 = {119, 120, 115, 118, 105};

    static byte[] encodedValue29 = {104, 105, 122, 109, 103, 105, 99, 109, 104};

    final static byte[] encodedValue30 = {122, 105, 118, 119, 109, 115, 114, 99, 103, 115, 104, 105};

    /**
     * Read by getFcmTokenParam for the key that buildDeviceParams pairs with the stored FCM token.
     */
    final static byte[] encodedValue31 = {106, 103, 113, 99, 120, 115, 111, 105, 114};
}
