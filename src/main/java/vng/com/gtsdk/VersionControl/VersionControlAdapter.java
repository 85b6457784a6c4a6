package vng.com.gtsdk.VersionControl;

import android.content.Context;

import vng.com.gtsdk.core.helper.BaseVersionControl;

/**
 * Update steps run once by core.helper.VersionControl, which loads this class by name.
 * 1.0.0 carries the guest login counter and the last login type over from the storage files of
 * older SDK versions.
 */
public class VersionControlAdapter extends BaseVersionControl {
    // Same order as UserInfo's login type codes, so an old saved name maps to its type number.
    private static final String[] LOGIN_TYPES = {"Unknown", "FB", "ZL", "GG", "ZM", "GU", "Line", "AP", "EM", "CM"};

    /**
     * A public no-arg constructor is required, because the class is built by name.
     */
    public VersionControlAdapter() {
    }

    @Override
    protected void update_1_0_0(Context mContext) {
        // The base update steps run first, then the two carry-overs.
        super.update_1_0_0(mContext);
        protectAccount();
        // The array index is the type number. For example, an old "GU" becomes 5.
        saveNewestLogin(LOGIN_TYPES);
    }
}
