// Stand-in for SimpleCropView (com.isseiaoki:simplecropview), not served here: told whether an image loaded.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
