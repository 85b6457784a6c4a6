/* Stand-in for the Facebook SDK: an error of a sign-in or dialog. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
