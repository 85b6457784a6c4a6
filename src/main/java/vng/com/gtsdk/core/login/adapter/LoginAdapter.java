/*
 * Builds login adapters by class name through reflection and holds the state they share: the login
 * callback, the host activity, an auto-login flag and a warning-dialog listener. The base create
 * and updateSession only store the callback that later results are sent to.
 */
package vng.com.gtsdk.core.login.adapter;

import android.app.Activity;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.model.UserInfo;

public class LoginAdapter {

    protected LoginListener listener;
    public Activity rootActivity;
    protected WarningLoginDialogListener warningLoginDialogListener;
    public boolean isAutoLogin;

    /**
     * Needs a public no-argument constructor on a LoginAdapter subclass. A missing class, a
     * missing constructor or a failed cast is passed to Utils.throwException, and null is returned
     * if that call comes back.
     */
    public static LoginAdapter create(String adapter){
        try {
            Class clazz = Class.forName(adapter);
            Constructor<?> cons = clazz.getConstructor();
            cons.setAccessible(true);
            return (LoginAdapter)cons.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }
        return null;
    }
    public void create(LoginListener listener){
        this.listener = listener;
    }
    /**
     * Only replaces the stored listener; userInfo is not used here.
     */
    public void updateSession(UserInfo userInfo,final LoginListener listener){
        this.listener = listener;
    }
    
    public void setWarningLoginDialogListener(WarningLoginDialogListener listener){
        this.warningLoginDialogListener = listener;
    }
}
