/* Stand-in for the Facebook SDK's GameRequestContent (outside code, not served by any registry). */
package com.facebook.share.model;

public final class GameRequestContent {
    private String title;
    private String message;
    private Filters filters;

    public enum Filters {
        APP_NON_USERS
    }

    public static final class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            content.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
