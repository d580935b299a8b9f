// Stand-in for the Facebook SDK (com.facebook.android:facebook-share), not served here: a hashtag for shared content.
package com.facebook.share.model;

public class ShareHashtag {
    public static class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
