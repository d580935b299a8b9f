// Stand-in for the Facebook SDK (com.facebook.android:facebook-share), not served here: a link to share.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private Uri contentUrl;
    private String quote;
    private ShareHashtag hashtag;

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public ShareHashtag getShareHashtag() {
        return hashtag;
    }

    public static class Builder {
        private final ShareLinkContent built = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            built.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            built.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            built.hashtag = hashtag;
            return this;
        }

        /**
         * Returns the same object on every call, so later setters still change it; the SDK builds
         * a new one.
         */
        public ShareLinkContent build() {
            return built;
        }
    }
}
