package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

/**
 * Result of a login: the signed-in user, or the error that ended it.
 */
public interface LoginListener {
    void onSuccess(UserInfo userInfo);

    void onFail(Error error);
}
