/*
 * Base for storage migrations, created by class name through reflection. update_1_0_0 must run
 * first to open the old and new preference files. protectAccount and saveNewestLogin then prefer
 * the new file, fall back to the old one, and copy the guest login counter and the last login type
 * into Utils storage.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class BaseVersionControl {

    protected String DATA = ".3382743";
    protected String FILE_STORAGE_NEW = ".338273";
    protected String FILE_STORAGE_OLD = ".315f915464392a8c35b8a59b84166667";
    protected SharedPreferences oldSP, newSP;
    protected String NEWEST_LOGIN_CHANNEL = "THE_LASTEST_LOGIN_TYPE";

    protected String newCounter;

    /**
     * className must name a subclass with a public no-argument constructor, because getConstructor
     * finds only public ones. Any failure, such as a missing class, a wrong type or a throwing
     * constructor, goes to Utils.throwException. If that call returns, the method returns null.
     */
    public static BaseVersionControl create(String className) {
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor = cls.getConstructor();
            constructor.setAccessible(true);
            return (BaseVersionControl) constructor.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }
        return null;
    }

    protected void update_1_0_0(Context mContext){
        // Obtain the shared Preferences object in private mode
        oldSP = mContext.getSharedPreferences(this.FILE_STORAGE_OLD, Context.MODE_PRIVATE);
        newSP = mContext.getSharedPreferences(this.FILE_STORAGE_NEW, Context.MODE_PRIVATE);
    }

    /**
     * Needs update_1_0_0 first, or newSP and oldSP are null. The old file is read only when the
     * new one has no counter, and nothing is saved when neither has one. A non-numeric counter
     * string makes parseInt throw.
     */
    protected void protectAccount() {
        newCounter = newSP.getString("counter", null);
        if (newCounter == null) {
            String oldCounter = oldSP.getString("counter", null);
            if (oldCounter != null) {
                Utils.saveInt(Integer.parseInt(oldCounter), Defines.KEY_COUNTER_GUEST_LOGIN);
            }
        } else {
            Utils.saveInt(Integer.parseInt(newCounter), Defines.KEY_COUNTER_GUEST_LOGIN);
        }
    }

    private HashMap<String, String> mapCountry = new HashMap<String, String>() {{
        put("malaysia", "ML");
        put("singapore", "SG");
        put("thailand","TH");
        put("vietnam", "VN");
        put("indo", "INDO");
        put("other", "OT");
    }};

    /**
     * Turns an old country name into a code, so "vietnam" gives "VN". Unknown keys, null included,
     * come back unchanged.
     */
    protected String getCountryCode(String oldCode) {
        if (mapCountry.get(oldCode) != null) {
            return mapCountry.get(oldCode);
        } else {
            return oldCode;
        }
    }

    /**
     * Saves the index of the stored login type within typeLogin, so "b" in {"a","b"} gives 1. An
     * unlisted type gives -1, and no saved value in either file gives 0.
     */
    protected void saveNewestLogin(String[] typeLogin) {
        String newData = newSP.getString(NEWEST_LOGIN_CHANNEL, null);
        if (newData == null) {
            String oldData = oldSP.getString(NEWEST_LOGIN_CHANNEL, null);
            if (oldData != null) {
                Utils.saveInt(findIndexArray(typeLogin, oldData), Defines.KEY_LAST_LOGIN_TYPE);
            } else {
                Utils.saveInt(0, Defines.KEY_LAST_LOGIN_TYPE);
            }
        } else {
            Utils.saveInt(findIndexArray(typeLogin, newData), Defines.KEY_LAST_LOGIN_TYPE);
        }
    }

    private int findIndexArray(String[] arr, String key) {
        for (int i = 0; i < arr.length; i ++) {
            if (arr[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
