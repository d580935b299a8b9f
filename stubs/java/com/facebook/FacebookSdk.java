// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), not served here: initialisation does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context context) {
    }
}
