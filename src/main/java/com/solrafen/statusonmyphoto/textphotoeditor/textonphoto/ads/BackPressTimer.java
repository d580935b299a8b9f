package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import android.os.SystemClock;

// "Press back again to exit": a window opened by the first press
public class BackPressTimer {

    private static long deadline = 0;

    public static boolean isWithinWindow() {
        return SystemClock.uptimeMillis() < deadline;
    }

    public static void startWindow(long ms) {
        deadline = SystemClock.uptimeMillis() + ms;
    }
}
