/*
 * Holds, in a single shared instance, the extra form fields the server asks for. setInfo resets
 * the list, reads a "bypass" flag and an encrypted "info" string, decrypts the string and turns
 * each keyed entry into an InfoExtObject; isShowFormInfo then reports whether any field was
 * loaded. When either key is missing, byPass is set to true and the list stays empty.
 */
package vng.com.gtsdk.core.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.CryptionUtil;
import vng.com.gtsdk.core.helper.Utils;

public class ExtManager {

    public static  ExtManager shared = new ExtManager();

    public ArrayList<InfoExtObject> extInfo;
    public ExtManager(){}


    /**
     * Must run before isShowFormInfo, because extInfo is only created here. A decrypted value
     * equal to "-101" shows an alert and leaves the list empty; a decryption or parse error goes
     * to Utils.throwException.
     */
    public void setInfo(JSONObject json){
        try {
            extInfo = new ArrayList<>();
            if (json.has("bypass") && json.has("info")) {
                byPass = Boolean.parseBoolean(json.get("bypass").toString());
                String info = json.get("info").toString();
                if(info != null){
                    String decrypted = CryptionUtil.decrypt("YOUR_DECRYPTION_KEY",info);
                    if(decrypted.equalsIgnoreCase("-101")){
                        Utils.showAlert("Please check this problem with server-side");
                    }
                    else
                    {
                        JSONObject formInfo = new JSONObject(decrypted);
                        // Entries follow the JSON object's key order; the index field is stored,
                        // but the list is not sorted by it.
                        Iterator<String> iter = formInfo.keys();
                        while(iter.hasNext()){
                            String key = iter.next();
                            JSONObject obj = formInfo.getJSONObject(key);
                            InfoExtObject unit = new InfoExtObject(obj);
                            extInfo.add(unit);
                        }
                    }
                }
            } else {
                byPass = true;
            }
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    public boolean byPass;


    public boolean isShowFormInfo(){
        if(extInfo.size() == 0)
            return false;
        return true;
    }


    /**
     * One form field. All five keys are required, and a missing one leaves the remaining fields
     * unset after Utils.throwException.
     */
    public class InfoExtObject{
        public int index;
        public String text;
        public String value;
        public String type;
        public boolean isRequired;


        InfoExtObject(JSONObject json){
            try {
                index = json.getInt("index");
                text = json.getString("text");
                value = json.getString("value");
                type = json.getString("type");
                isRequired = json.getBoolean("required");
            } catch (Exception e) {
                Utils.throwException(e);
            }
        }
    }
}
