/*
 * Keeps a queue of receipts waiting for another verify attempt and fires them when they are due.
 * The shared instance restores the queue from local storage, updateReceipt schedules a receipt and
 * adds it, and start saves the queue under "gtPendingReceipt", sorts it by next-verify time and
 * sets one CountDownTimer for the earliest entry. When the timer fires, every due receipt is
 * removed and the batch is saved under "gtVerifyReceipt". Each receipt then goes to the
 * RetryReceiptCallback with the batch, and start runs again for the rest. setCallback must be
 * called before the first timer fires.
 */
package vng.com.gtsdk.gtpaymentkit.process;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.helper.PaymentUtils;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

public class RetryReceipt {
    /**
     * Sorted ascending by next-verify time on each start and saved under "gtPendingReceipt".
     */
    private ArrayList<ReceiptInfo> mMapPendingPurchase = new ArrayList<>();
    /**
     * At most one timer runs, since each start cancels the previous one before making a new one.
     */
    private CountDownTimer mCountDownTimer;
    private static RetryReceipt instance = null;
    private RetryReceiptCallback mRetryReceiptCallback;

    public static RetryReceipt getInstance() {
        if (instance == null) {
            instance = new RetryReceipt();
        }
        return instance;
    }

    /**
     * If either the pending queue or the last in-flight batch is stored, both are merged, so
     * receipts that were being verified when the process ended are tried again; "gtverifydata" is
     * read only when both are empty.
     */
    private RetryReceipt() {
        String strPendingCall = Utils.loadString("gtPendingReceipt");
        String strPendingVerifyCall = Utils.loadString("gtVerifyReceipt");
        String verify_data = Utils.loadString("gtverifydata");

        Type listType = new TypeToken<ArrayList<ReceiptInfo>>() {
        }.getType();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(strPendingCall) || !TextUtils.isEmpty(strPendingVerifyCall)) {
            ArrayList<ReceiptInfo> listPendingCall = gson.fromJson(strPendingCall, listType);
            ArrayList<ReceiptInfo> listPendingVerifyCall = gson.fromJson(strPendingVerifyCall, listType);

            // A null parse result, as for missing text, is skipped.
            if (listPendingCall != null) {
                mMapPendingPurchase.addAll(listPendingCall);
            }

            if (listPendingVerifyCall != null) {
                mMapPendingPurchase.addAll(listPendingVerifyCall);
            }
        } else if (!TextUtils.isEmpty(verify_data)) {
            mMapPendingPurchase.addAll(gson.fromJson(verify_data, listType));
        }

        Log.d("GoogleIAPService: ", "get Data: " + gson.toJson(mMapPendingPurchase));
    }

    public void setCallback(RetryReceiptCallback callback) {
        mRetryReceiptCallback = callback;
    }

    //schedule the receipt for its next verify attempt
    public void updateReceipt(ReceiptInfo receiptInfo) {
        if (receiptInfo != null) {
            Utils.printLog("Add new purrchase : " + receiptInfo.toJson());
            // update runs before the add, so the receipt's time already reflects its new count
            // when start sorts the queue.
            receiptInfo.update();
            mMapPendingPurchase.add(receiptInfo);
            start();
        }
    }

    /**
     * Looks in the in-memory queue first and then in the saved in-flight batch, because receipts
     * handed to the callback are no longer in the queue; a receipt with productID "a" that is
     * still being verified makes the check for "a" return true.
     */
    public boolean isItemHashNotVerified(String strHashName) {   //productID
        if (mMapPendingPurchase != null) {
            for (ReceiptInfo info : mMapPendingPurchase) {
                if (info.getSkuID().equals(strHashName)) {
                    return true;
                }
            }
        }

        String strPendingVerifyCall = Utils.loadString("gtVerifyReceipt");
        if (!TextUtils.isEmpty(strPendingVerifyCall)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ReceiptInfo>>() {
            }.getType();
            ArrayList<ReceiptInfo> listPendingCall = gson.fromJson(strPendingVerifyCall, listType);
            for (ReceiptInfo info : listPendingCall) {
                if (info.getSkuID().equals(strHashName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public interface RetryReceiptCallback {
        void onFinish(ReceiptInfo receiptInfo, ArrayList<ReceiptInfo> listCall);
    }

    public synchronized void start() {
        //update first
        PaymentUtils.saveListToCache(mMapPendingPurchase, "gtPendingReceipt");

        //clear current timer
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // After the cancel, an empty queue leaves no timer running.
        if (mMapPendingPurchase != null && mMapPendingPurchase.size() > 0) {
            // Same ascending order as ReceiptInfo.compareTo, so index 0 is the next receipt due.
            Collections.sort(mMapPendingPurchase, new Comparator<ReceiptInfo>() {
                @Override
                public int compare(ReceiptInfo o1, ReceiptInfo o2) {
                    long result1 = o1.getTimeUpdate();
                    long result2 = o2.getTimeUpdate();
                    if (result1 < result2) {
                        return -1;
                    } else if (result1 == result2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            // If the earliest receipt is already due, this delay is zero or negative and the timer
            // finishes within its start, so it is kept before it starts.
            long timeDelay = mMapPendingPurchase.get(0).getTimeUpdateWithMilisecond() - System.currentTimeMillis();
            // Example: if the earliest receipt is due 60 s from now, the delay is about 60000 ms;
            // the 1000 ms ticks do nothing, and only onFinish acts.
            mCountDownTimer = new CountDownTimer(timeDelay, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Takes out every receipt whose time is not after the current second, not just
                    // the one the timer was set for.
                    ArrayList<ReceiptInfo> listCall = popAllReceiptAtTime();
                    //save verify to cache
                    PaymentUtils.saveListToCache(listCall, "gtVerifyReceipt");
                    // The batch is saved before any callback runs, so it can be restored if the
                    // process ends during verification; each callback gets the same batch list.
                    for (int iCount = 0; iCount < listCall.size(); iCount++) {
                        ReceiptInfo info = listCall.get(iCount);
                        mRetryReceiptCallback.onFinish(info, listCall);
                    }
                    // Saves the shortened queue and sets the timer for the next remaining receipt.
                    RetryReceipt.getInstance().start();
                }
            };
            mCountDownTimer.start();
        }
    }

    //get all item on finish
    private ArrayList<ReceiptInfo> popAllReceiptAtTime() {
        // Due receipts are collected first and removed together afterwards, since removing them
        // while indexing would skip entries; the current time is read again for each receipt.
        ArrayList<ReceiptInfo> listCall = new ArrayList<>();
        for (int iCount = 0; iCount < mMapPendingPurchase.size(); iCount++) {
            ReceiptInfo info = mMapPendingPurchase.get(iCount);
            if (info.getTimeUpdate() <= Long.parseLong(Utils.getTimeStamp())) {
                listCall.add(info);
            }
        }
        mMapPendingPurchase.removeAll(listCall);

        return listCall;
    }
}
