package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.analytics;

import android.content.Context;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;

// The app's analytics entry; this build has no analytics backend
public class Analytics {

    public static void init(Context context) {
        Logger.debug("Analytics", "init");
    }
}
