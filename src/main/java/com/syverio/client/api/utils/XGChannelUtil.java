package com.syverio.client.api.utils;

/**
 * Channel and plan ids of this build: one packed channel (manifest meta-data xg_sdk_channel_id),
 * which is the login channel, and one plan (config XgPlanId) for login and payment.
 */
public class XGChannelUtil {
    private static final String CONFIG_KEY_XG_PLAN_ID = "XgPlanId";

    public static boolean isLoginChannel(String channelId) {
        // A null channelId never matches, even while getLoginChannelId is still null.
        return channelId != null && channelId.equals(getLoginChannelId());
    }

    public static String getLoginChannelId() {
        return XGInfo.getChannelId();
    }

    public static String getLoginPlanId() {
        return XGInfo.getValue(CONFIG_KEY_XG_PLAN_ID);
    }

    /**
     * channelId is ignored: every channel gets the same XgPlanId as login.
     */
    public static String getPayPlanIdByChannelId(String channelId) {
        return XGInfo.getValue(CONFIG_KEY_XG_PLAN_ID);
    }
}
