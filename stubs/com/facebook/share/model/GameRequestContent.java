/*
 * Stand-in for Facebook's game request content (its SDK's aar needs support libraries no registry
 * here serves): the message and recipients, as the extras of the request's Intent.
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.List;

public class GameRequestContent {
    private final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.extras.putString("message", message);
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.extras.putStringArray("to", recipients.toArray(new String[0]));
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
