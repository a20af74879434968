/* Stand-in for the Facebook SDK's ShareFeedContent (outside code, not served by any registry). */
package com.facebook.share.internal;

import com.facebook.share.model.ShareContent;

public final class ShareFeedContent extends ShareContent {
    private String linkCaption;
    private String linkDescription;
    private String toId;

    public static final class Builder {
        private final ShareFeedContent content = new ShareFeedContent();

        public Builder setLinkCaption(String linkCaption) {
            content.linkCaption = linkCaption;
            return this;
        }

        public Builder setLinkDescription(String linkDescription) {
            content.linkDescription = linkDescription;
            return this;
        }

        public Builder setToId(String toId) {
            content.toId = toId;
            return this;
        }

        public ShareFeedContent build() {
            return content;
        }
    }
}
