// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), not served here: a data message read from a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            // Only "from" is dropped here, unlike FCM, which also strips its own google.-prefixed
            // keys.
            if (value != null && !key.equals("from")) data.put(key, value);
        }
        return data;
    }

    // data messages only: there is never a notification payload
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        public String getBody() {
            return null;
        }
    }
}
