/* Stand-in for the Facebook SDK: the answer to a Graph request, as the stand-in computed it from its account. */
package com.facebook;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final JSONObject json;
    private final FacebookRequestError error;

    private GraphResponse(int status, JSONObject json, FacebookRequestError error) {
        this.connection = new Answered(status);
        this.json = json;
        this.error = error;
    }

    static GraphResponse ok(JSONObject json) {
        return new GraphResponse(200, json, null);
    }

    static GraphResponse error(int status, int code, String message) {
        return new GraphResponse(status, null, new FacebookRequestError(code, message));
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** The connection of an answered request: it only carries the HTTP status. */
    private static final class Answered extends HttpURLConnection {
        Answered(int status) {
            super(graphUrl());
            // Setting the protected responseCode makes getResponseCode return this status without
            // connecting, since HttpURLConnection only reads a response while the code is -1.
            responseCode = status;
        }

        private static URL graphUrl() {
            try {
                return new URL("https://graph.facebook.com/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
