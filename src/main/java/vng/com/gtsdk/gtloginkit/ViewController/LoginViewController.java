/*
 * Defines the login-option screen and the shared table of login channels. Each entry holds an ID,
 * code, name, icon, title, background and adapter class name. The table is built once while the
 * static field is null, and every construction also sets the user URL and calls getCountry.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.gtloginkit.R;

public class LoginViewController extends BaseLoginViewController {

    public LoginViewController() {
        super(R.layout.loginkit_optionview);
        // Built only while the inherited static table is still null, so later instances reuse it
        // and titles read through Utils.getString keep their first loaded values.
        if (s_loginChannels == null) {
            // Array order does not follow the numeric IDs, which run 1, 3, 5, 6, 7, 8, 9, 4, 2.
            // The Zing entry passes -1 where the others pass an icon resource.
            s_loginChannels = new LoginInfo[]{
                    new LoginInfo(1, "FB", "Facebook", R.drawable.ic_facebook, "Facebook", R.drawable.imgbox,"FacebookLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(3, "GG", "Google", R.drawable.google_sign_in_standard_light, "Google", R.drawable.imgbox,"GoogleLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(5, "GU", "Guest", R.drawable.ic_guest, Utils.getString(R.string.GTSOSDY2022051012595872), R.drawable.imgbox,"GuestLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(6, "LINE", "Line", R.drawable.ic_line, "Zalo", R.drawable.zalo,"LineLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(7, "AP", "Apple", R.drawable.ic_apple, Utils.getString(R.string.GTLoginPKAppleTitle), R.drawable.imgbox,"AppleLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(8, "EM", "Email", R.drawable.ic_email, "Email", R.drawable.imgbox,"EmailLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(9, "CM", "Ciam", R.drawable.ic_ciam, "VNG ID", R.drawable.imgbox,"CiamLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(4, "ZM", "Zing", -1, "Zing ID", R.drawable.imgbox,"ZingLoginAdapter", R.color.gtsdk_login_button_text),
                    new LoginInfo(2, "ZL", "Zalo", R.drawable.zalo, "Zalo", R.drawable.imgbox,"ZaloLoginAdapter", R.color.gtsdk_login_button_text)
            };
        }
        Utils.setUserURL("https://portal.example");
        getCountry();
    }

    @Override
    protected void setUpdateLoginChannel() {
        // Rebuild the Guest entry so its title is re-read from the localized strings
        if (s_loginChannels != null) {
            // Index 2 must stay the Guest entry in the constructor's array; reordering that array
            // would make this overwrite another channel.
            s_loginChannels[2] = new LoginInfo(5, "GU", "Guest", R.drawable.ic_guest, Utils.getString(R.string.GTSOSDY2022051012595872), R.drawable.imgbox,"GuestLoginAdapter", R.color.gtsdk_login_button_text);
        }
    }
}
