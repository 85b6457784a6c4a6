/*
 * Base for social login providers: it holds a name and app ID and gives empty onStart and onStop
 * hooks. login, logout and onActivityResult report an error through Utils.throwException unless a
 * subclass overrides them.
 */
package vng.com.gtsdk.core.social;

import android.content.Intent;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;

public class SocialModule {

    public enum SocialFriendType {
        APP_NON_USERS,
        APP_USERS
    }

    public String name;
    public String socialAppID;

    public void onStart() {
    }

    public void onStop() {
    }

    public void login(SocialListener<HashMap<String, Object>> socialListener) {
        Utils.throwException(new Exception("login need override"));
    }

    public void logout() {
        Utils.throwException(new Exception("logout need override"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Utils.throwException(new Exception("onActivityResult need override"));
    }

    /**
     * Reports the class's simple name. For example, a class Foo gives "Your project didn't support
     * Foo".
     */
    protected static void doNotSupportModule(Class cls) {
        Utils.throwException(new Exception("Your project didn't support " + cls.getSimpleName()));
    }
}
