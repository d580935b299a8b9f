// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), not served here: results are not routed through it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            // Never handles a result in this stub, unlike the SDK's manager, which passes it to
            // the callback registered for its request code.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
