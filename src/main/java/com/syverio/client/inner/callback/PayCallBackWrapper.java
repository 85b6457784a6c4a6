/*
 * Wraps a game's PayCallBack so that each payment outcome reaches the game's callback first and
 * then the SDK's data monitor. onPaySuccess also posts a player pay-success event on the shared
 * XGEventBus between those two steps. Every step has its own try/catch that logs and continues, so
 * an Exception in the game code, the bus or the monitor does not skip the later steps.
 */
package com.syverio.client.inner.callback;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGDataMonitor;
import com.syverio.client.inner.event.XGEventBus;
import com.syverio.client.inner.event.type.player.XGPlayerOnPaySuccessEvent;

public class PayCallBackWrapper implements PayCallBack {
	/**
	 * Invoked first in every method; any Exception it throws is only logged.
	 */
	private PayCallBack gameCallback;

	/**
	 * Optional; a null monitor makes every method skip the monitor step.
	 */
	private XGDataMonitor dataMonitor;

	private static final String UNKOWN_EXCEPTION_MSG = "catch unexpected exception";

	public PayCallBackWrapper(PayCallBack callback, XGDataMonitor dataMonitor) {
		this.gameCallback = callback;
		this.dataMonitor = dataMonitor;
	}

	@Override
	public void onPayCancel(PayInfo info, PayResult result) {
		// The game sees the outcome before the monitor, so a monitor failure cannot keep the
		// result from the game.
		try {
			XGLog.i("pay canceled, begin to call game callback");
			gameCallback.onPayCancel(info, result);
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}

		try {
			if (null != dataMonitor) {
				dataMonitor.onPayCancel(info, result);
			}
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}
	}

	@Override
	public void onPayFail(PayInfo info, PayResult result) {
		// Same game-then-monitor order and separate guards as onPayCancel.
		try {
			XGLog.i("pay failed, begin to call game callback");
			gameCallback.onPayFail(info, result);
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}

		try {
			if (null != dataMonitor) {
				dataMonitor.onPayFail(info, result);
			}
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}
	}

	@Override
	public void onPayOthers(PayInfo info, PayResult result) {
		// Handles an undetermined result, with the same order as the other outcomes.
		try {
			XGLog.i("pay result is unkown, begin to call game callback");
			gameCallback.onPayOthers(info, result);
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}

		try {
			if (null != dataMonitor) {
				dataMonitor.onPayOthers(info, result);
			}
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}
	}

	@Override
	public void onPayProgress(PayInfo info, PayResult result) {
		// Progress updates follow the same game-then-monitor order.
		try {
			XGLog.i("pay is progressing, begin to call game callback");
			gameCallback.onPayProgress(info, result);
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}

		try {
			if (null != dataMonitor) {
				dataMonitor.onPayProgress(info, result);
			}
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}
	}

	@Override
	public void onPaySuccess(PayInfo info, PayResult result) {
		try {
			XGLog.i("pay success, begin to call game callback");
			gameCallback.onPaySuccess(info, result);
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}
		try {

			// Broadcasts the success to event subscribers; the second constructor argument is
			// null, so the PayResult is not passed on to them.
			XGEventBus.instance().post(
					new XGPlayerOnPaySuccessEvent(info, null));
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}

		// Monitor runs last, after both the game and the event bus have been told.
		try {
			if (null != dataMonitor) {
				dataMonitor.onPaySuccess(info, result);
			}
		} catch (Exception e) {
			XGLog.e(UNKOWN_EXCEPTION_MSG, e);
		}
	}
}
