/* Stand-in for the Facebook SDK: a kind of SDK logging that can be switched on. */
package com.facebook;

/**
 * Only APP_EVENTS here; the Facebook SDK defines more behaviors.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
