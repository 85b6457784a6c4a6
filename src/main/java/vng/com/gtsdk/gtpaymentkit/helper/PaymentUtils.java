/*
 * Builds request signatures and price strings for the payment flow. Both signature builders sort
 * the parameter keys, join the values in that order with no separators or keys, and pass the
 * result with a secret from GTSDK.shared.gameInfo to nH. saveListToCache stores receipt lists as
 * Gson JSON under a given key.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

public class PaymentUtils {
    public static String buildSig(HashMap<String, String> params) {
        String signatureOrigin = softParams(params);
        String sig = nH.lookupPair(GTSDK.shared.gameInfo.secrectKey, signatureOrigin);
        return sig;
    }

    //convert microamount to normal amount
    public static String convertMicroAmountToAmount(long priceAmountMicros) {
        // Example: 1990000000 micros gives 1990.0, and stripTrailingZeros with toPlainString turns
        // that into "1990"; 25000 micros gives "0.025".
        double amount = Double.parseDouble(String.valueOf(priceAmountMicros)) / 1000000;
        BigDecimal formattedPrice = (new BigDecimal(String.valueOf(amount))).stripTrailingZeros();
        String priceStr = formattedPrice.toPlainString();
        return priceStr;
    }

    public static String buildRewardSig(Map<String, Object> params) {
        List<String> listParamKey = new ArrayList<>(params.keySet());
        Collections.sort(listParamKey);
        String data = "";
        // Values are appended through string concatenation, so a null value adds "null"; the
        // reward secret is put in front of the whole value string.
        for (String key : listParamKey) {
            data += params.get(key);
        }
        String secretKey = GTSDK.shared.gameInfo.rewardSecrectKey;
        return nH.lookupString(secretKey + data);
    }

    public static void saveListToCache(ArrayList<ReceiptInfo> listCall, String key) {
        // A null list leaves the stored value as it was; an empty list is saved as "[]".
        if (listCall != null) {
            Gson gson = new Gson();
            String jsString = gson.toJson(listCall);
            Utils.printLog("GoogleIAPService:  list first " + key + ": " + jsString);
            Utils.saveString(jsString, key);
        }
    }

    /**
     * Joins the values in sorted key order; an empty map gives "", and two maps with the same
     * values under keys that sort the same way give the same string.
     */
    private static String softParams(HashMap<String, String> params) {
        List<String> listParamKey = new ArrayList<>(params.keySet());
        java.util.Collections.sort(listParamKey);
        String signatureOrigin = "";
        for (String key : listParamKey) {
            String value = params.get(key);
            signatureOrigin += value;
        }
        return signatureOrigin;
    }
}
