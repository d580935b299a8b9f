// Stand-in for the Facebook SDK (com.facebook.android:facebook-share), not served here: with no Facebook app it opens
// the web share dialog for the link, quote and hashtag, and reports success to the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Uri.Builder web = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", String.valueOf(content.getContentUrl()));
        if (content.getQuote() != null) web.appendQueryParameter("quote", content.getQuote());
        if (content.getShareHashtag() != null) web.appendQueryParameter("hashtag", content.getShareHashtag().getHashtag());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, web.build()));
        if (callback != null) callback.onSuccess(new Sharer.Result());
    }
}
