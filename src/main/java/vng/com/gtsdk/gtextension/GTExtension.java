/*
 * Records an externally supplied user ID as the current login. It builds a UserInfo with the ID,
 * login type and store, saves it, and then sends a login-success log flagged as a link.
 */
package vng.com.gtsdk.gtextension;

import android.app.Activity;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.UserInfo;

public class GTExtension {

    public static void setUserID(Activity activity, String uid, int type_login){
        final String str_login_type = UserInfo.stringType(type_login);
        UserInfo userInfo = new UserInfo();
        userInfo.userId = uid;
        userInfo.type = type_login;
        userInfo.store = Utils.getStore();
        userInfo.save();

        boolean is_link = true;

        BaseLoginViewController.sendLogLoginSuccess(userInfo,uid,str_login_type,activity,is_link);
    }

}
