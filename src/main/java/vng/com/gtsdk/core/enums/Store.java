package vng.com.gtsdk.core.enums;

/**
 * Store a user was created on. Saved by ordinal (UserInfo), so never reorder: append new stores.
 */
public enum Store {
    /**
     * Ordinal 0, so new stores go after it.
     */
    GOOGLE
}
