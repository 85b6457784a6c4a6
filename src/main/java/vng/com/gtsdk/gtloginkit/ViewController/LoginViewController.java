package vng.com.gtsdk.gtloginkit.ViewController;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.gtloginkit.R;

/**
 * Default login-option screen; it defines the shared channel table only if none exists yet.
 */
public class LoginViewController extends BaseLoginViewController {

    public LoginViewController() {
        super(R.layout.loginkit_optionview);
        // The static table is created once and kept across instances. Later changes to it, such as
        // the Guest rebuild, persist.
        if (s_loginChannels == null) {
            s_loginChannels = new LoginInfo[]{
                    new LoginInfo(1, "FB", "Facebook", R.string.GTLoginPKFacebookDisplayName, "Facebook", R.string.GTSHLSL2020070913375230,"FacebookLoginAdapter", R.drawable.imgbox),
                    new LoginInfo(3, "GG", "Google", R.string.GTLoginPKGoogleDisplayName, "Google", R.string.GTLoginPKGoogleLoginButntLabel,"GoogleLoginAdapter", R.drawable.google_sign_in_standard_light),
                    new LoginInfo(5, "GU", "Guest", R.string.GTLoginPKGuestDisplayName, Utils.getString(R.string.GTSOSDY2022051012595872), R.string.GTCOML20230922162406316,"GuestLoginAdapter", R.drawable.imgbox),
                    new LoginInfo(6, "LINE", "Line", 2130968784, "Zalo", R.drawable.zalo,"LineLoginAdapter", R.drawable.imgbox),
                    new LoginInfo(7, "AP", "Apple", R.string.GTLoginPKAppleDisplayName, Utils.getString(R.string.GTLoginPKAppleTitle), R.string.GTCOML20240417115956453,"AppleLoginAdapter", R.drawable.ic_apple),
                    new LoginInfo(8, "EM", "Email", R.string.GTLoginPLEmailDisplayName, "Email", R.string.GTSHLSL2020070913414281,"EmailLoginAdapter", R.drawable.imgbox),
                    new LoginInfo(9, "CM", "Ciam", R.string.GTSHLSL2021021908212998, "VNG ID", R.string.GTSHLSL2021021908183587,"CiamLoginAdapter", R.drawable.imgbox),
                    new LoginInfo(4, "ZM", "Zing", R.string.GTLoginPKZingDisplayName, "Zing ID", R.string.GTSHLSL2020070913391198,"ZingLoginAdapter", R.drawable.imgbox),
                    new LoginInfo(2, "ZL", "Zalo", R.string.GTLoginPKZaloDisplayName, "Zalo", R.string.GTSHLSL2020070913395766,"ZaloLoginAdapter", R.drawable.imgbox)
            };
        }
        Utils.setUserURL("https://portal.example");
        getCountry();
    }

    @Override
    protected void setUpdateLoginChannel() {
        // Rebuild the Guest entry so its title is re-read from the localized strings
        if (s_loginChannels != null) {
            // The index matches the Guest entry's position in the table built in the constructor.
            s_loginChannels[2] = new LoginInfo(5, "GU", "Guest", R.string.GTLoginPKGuestDisplayName, Utils.getString(R.string.GTSOSDY2022051012595872), R.string.GTCOML20230922162406316,"GuestLoginAdapter", R.drawable.imgbox);
        }
    }
}
