// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), not served here: the token of this install.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
