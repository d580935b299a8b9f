// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), not served here: the SDK's error type.
package com.facebook;

public class FacebookException extends RuntimeException {
}
