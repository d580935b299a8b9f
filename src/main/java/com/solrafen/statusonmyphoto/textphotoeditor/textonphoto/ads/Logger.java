/*
 * Routes logging through android.util.Log: the debug-named aliases all reach Log.d, the info ones
 * Log.i, and every exception method reaches logException, which writes at error level under the
 * fixed TAG.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import android.util.Log;

// The app's log calls: the (tag, message) names write a debug or info line, the (Exception) names its stack trace
public class Logger {

    private static final String TAG = "StatusOnMyPhoto";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logException(Exception e) {
        // String.valueOf turns a null message into the text "null", so Log.e always receives a
        // string; the exception itself is passed for its stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logError(Exception e) {
        logException(e);
    }

    public static void error(Exception e) {
        logException(e);
    }

    public static void e(Exception e) {
        logException(e);
    }
}
