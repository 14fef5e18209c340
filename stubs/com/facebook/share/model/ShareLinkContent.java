/*
 * Stand-in for Facebook's link share content (its SDK's aar needs support libraries no registry
 * here serves): title, description, link and image, as the extras of the share's Intent.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent {
    private final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.extras.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            content.extras.putString("description", description);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.extras.putString("link", url.toString());
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.extras.putString("picture", url.toString());
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
