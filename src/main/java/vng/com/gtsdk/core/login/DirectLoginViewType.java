package vng.com.gtsdk.core.login;

/**
 * Login forced through one channel, given by its numeric login type.
 */
public class DirectLoginViewType implements ILoginViewType {
    /**
     * Stored as given. Nothing checks it against the known login types.
     */
    private int loginType;

    public DirectLoginViewType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
