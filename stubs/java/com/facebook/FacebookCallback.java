// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), not served here: the result listener of a dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
