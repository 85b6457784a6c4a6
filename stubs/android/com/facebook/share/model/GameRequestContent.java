/* Stand-in for the Facebook SDK: a game request (invitation), with the message and which friends may be picked. */
package com.facebook.share.model;

public final class GameRequestContent {
    private String message;
    private Filters filters;

    public enum Filters { APP_USERS, APP_NON_USERS }

    public String getMessage() {
        return message;
    }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {
        private final GameRequestContent content = new GameRequestContent();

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
