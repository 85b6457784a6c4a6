package com.syverio.client.inner;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.data.XGDataAgent;
import com.syverio.client.data.utils.MessageSender;

/**
 * Reports the exit and pay results the callback wrappers see to the data pipeline, with the
 * current role.
 */
public class XGDataMonitor {

    public void doExit() {
        // "channel" marks an exit through the channel's own dialog; onNoChannelExiter reports
        // "game" for the game's dialog. A null current role leaves the role fields out.
        XGDataAgent.send("game.exit", MessageSender.instance.getRoleInfo(), "exiter", "channel");
    }

    public void onNoChannelExiter() {
        XGDataAgent.send("game.exit", MessageSender.instance.getRoleInfo(), "exiter", "game");
    }

    public void onPayCancel(PayInfo info, PayResult result) {
        reportPay("cancel", info, result);
    }

    public void onPayFail(PayInfo info, PayResult result) {
        reportPay("fail", info, result);
    }

    public void onPayOthers(PayInfo info, PayResult result) {
        reportPay("others", info, result);
    }

    public void onPayProgress(PayInfo info, PayResult result) {
        reportPay("progress", info, result);
    }

    public void onPaySuccess(PayInfo info, PayResult result) {
        reportPay("success", info, result);
    }

    private void reportPay(String status, PayInfo info, PayResult result) {
        // All pay outcomes share one msgType and differ only by status. info and result must not
        // be null, as both are read.
        XGDataAgent.send("pay.result", MessageSender.instance.getRoleInfo(), "status", status,
                "productId", info.getProductId(), "gameTradeNo", info.getGameTradeNo(),
                "payAmount", info.getPayAmount(), "code", result.getCode(), "msg", result.getMsg(),
                "xgTradeNo", result.getXgTradeNo());
    }
}
