package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config;

class EncodedValues {

    static byte[] encodedValue1 = {};
    static byte[] encodedValue2 = {};
    static byte[] encodedValue3 = {};
    static byte[] encodedValue4 = {};
    static byte[] encodedValue5 = {};
    static byte[] encodedValue6 = {};
    static byte[] encodedValue7 = {};
    static byte[] encodedValue8 = {};
    static byte[] encodedValue9 = {};
    static byte[] encodedValue10 = {};
    static byte[] encodedValue11 = {};
    static byte[] encodedValue12 = {};
    static byte[] encodedValue13 = {};

    final static byte[] encodedValue14 = {};
    final static byte[] encodedValue15 = {};
    final static byte[] encodedValue16 = {};
    final static byte[] encodedValue17 = {};
    final static byte[] encodedValue18 = {};
    final static byte[] encodedValue19 = {};
    final static byte[] encodedValue20 = {};
    final static byte[] encodedValue21 = {};
    final static byte[] encodedValue22 = {};
    static byte[] encodedValue23 = {};
    static byte[] encodedValue24 = {};

    // =====================================App Related ==================================================

    final static byte[] encodedValue25 = {};

    final static byte[] encodedValue26 = {};

    final static byte[] encodedValue27 = {};

    final static byte[] encodedValue28 = {};

    static byte[] encodedValue29 = {};

    final static byte[] encodedValue30 = {};

    final static byte[] encodedValue31 = {};
}
