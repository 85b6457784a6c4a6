/*
 * String constants for trace reporting: action names for init, login, launch and pay events and
 * the begin points of login and pay, plus labels for an outcome. The class holds no state or
 * methods.
 */
package com.syverio.client.data.utils;

public class XGTraceAction {
    public static final String ACTION_XG_INIT = "xgInit";                  // XG数据上报 init
    public static final String ACTION_XG_LOGIN = "xgLogin";                // XG数据上报 login
    public static final String ACTION_XG_LAUNCH = "xgLaunch";             // XG数据上报 launch
    public static final String ACTION_XG_PAY = "xgPay";                    // XG数据上报 pay
    public static final String ACTION_XG_PAY_BEGIN = "xgPayBegin";         // XG数据上报 payBegin
    public static final String ACTION_XG_LOGIN_BEGIN = "xgLoginBegin";     // XG数据上报 loginBegin

    /**
     * Result labels sit apart from the action names, and nothing in this class ties a result to a
     * particular action.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILURE = "failure";
    public static final String RESULT_CANCELLED = "cancelled";
    public static final String RESULT_UNKNOWN = "unknown";
}
