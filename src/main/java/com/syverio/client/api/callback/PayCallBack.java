package com.syverio.client.api.callback;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

/**
 * Outcome of a pay call, with the game's pay info and the result (code, message, trade numbers).
 */
public interface PayCallBack {
    /**
     * The player cancelled; result carries 2100.
     */
    void onPayCancel(PayInfo info, PayResult result);

    /**
     * The pay failed; result carries 2000.
     */
    void onPayFail(PayInfo info, PayResult result);

    void onPayOthers(PayInfo info, PayResult result);

    void onPayProgress(PayInfo info, PayResult result);

    void onPaySuccess(PayInfo info, PayResult result);
}
