// Stand-in for the Facebook SDK (com.facebook.android:facebook-share), not served here: the share result type.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
