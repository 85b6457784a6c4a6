package com.syverio.client.api;

/**
 * Result codes given to the game's callbacks. The channel's failure codes are written where they
 * occur: 1000 init, 1100 login, 2000 pay, 2090 pay unknown, 2100 pay cancel, 9999 generic.
 */
public class XGErrorCode {
    /**
     * Code for a call that succeeded.
     */
    public static final int SUCCESS = 0;
    /** The channel holds no work for the feature called. */
    public static final int NOT_SUPPORTED = 9998;
}
