/* Stand-in for the Facebook SDK: a game request (invitation): which friends may be picked (the message is unused). */
package com.facebook.share.model;

public final class GameRequestContent {
    private Filters filters;

    public enum Filters { APP_USERS, APP_NON_USERS }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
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
