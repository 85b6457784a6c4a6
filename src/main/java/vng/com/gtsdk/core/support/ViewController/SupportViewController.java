/*
 * Builds a support screen whose buttons come from the server's support channel list, keeping only
 * channels that match a locally built set of support actions. The constructor fills the static
 * s_supportInfos table before getSupportInfo searches it, and each matching channel becomes a
 * button whose click opens the protect or recovery form. setupLocalizable sets the texts and makes
 * the back button dismiss the controller.
 */
package vng.com.gtsdk.core.support.ViewController;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class SupportViewController extends ViewController {
    /**
     * Static, so it is shared by every instance and replaced each time a controller is
     * constructed.
     */
    private static LoginInfo[] s_supportInfos;
    /**
     * Sentinel intType values that the click handler compares against to pick which form a button
     * opens.
     */
    private static int PROTECT_ACCOUNT = -100;
    private static int RECOVERY_ACCOUNT = -101;

    /**
     * Linear scan comparing each entry's type with a channel code, ignoring case, so "pa" matches
     * "PA"; returns null when nothing matches, which the caller uses to skip that channel.
     */
    private static LoginInfo getSupportInfo(String type) {
        for (LoginInfo info : s_supportInfos) {
            if (info.type.compareToIgnoreCase(type) == 0) {
                return info;
            }
        }
        return null;
    }

    public SupportViewController(int layout) {
        super(layout);
        UserInfo guestUser = UserInfo.loadUserWithType(5);
        int previousType = Utils.loadInt("lastLoginType");
        // The protect entry is offered only when a user stored under type 5 exists with map false,
        // a user is currently signed in, and the saved last login type is 5; otherwise only
        // recovery is listed.
        if (guestUser != null && guestUser.map == false && GTSDK.currentUserInfo() != null && previousType == 5) {
            s_supportInfos = new LoginInfo[]{
                    new LoginInfo(PROTECT_ACCOUNT,"PA","Protect Account",-1, Utils.getString(R.string.gtsdk_btn_protect_account),-1,"", R.drawable.gtsdk_facebook_button),
                    new LoginInfo(RECOVERY_ACCOUNT,"RA","Recovery Account",-1,Utils.getString(R.string.gtsdk_btn_recover_account),-1,"", R.drawable.gtsdk_facebook_button)
            };
        } else {
            s_supportInfos = new LoginInfo[]{
                    new LoginInfo(RECOVERY_ACCOUNT,"RA","Recovery Account",-1,Utils.getString(R.string.gtsdk_btn_recover_account),-1,"", R.drawable.gtsdk_facebook_button)
            };
        }
        // Density-scaled margin: at density 2.0 this is 10 px above and below each 80 px button.
        int space = (int)(5 * GTSDK.shared.density);
        LinearLayout parentLayout = view.findViewById(R.id.layoutAllFeatures);
        String[][] supportType  = BootInfo.shared.supportChannels;

        LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(40 * GTSDK.shared.density),1.0f);
        llparam.setMargins(0, space, 0, space);

        // Buttons appear in the server's channel order, and a channel listed twice yields two
        // buttons.
        for(String[] type : supportType){
            final LoginInfo info = SupportViewController.getSupportInfo(type[0]);
            if (info != null) {
                Button button = new Button(Utils.getActivity());
                button.setBackgroundResource(R.drawable.gtsdk_round);
                button.setText(info.title);
                button.setTextColor(Color.WHITE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Utils.printLog("Support adapter: " + info.adapter);

                        if (info.intType == PROTECT_ACCOUNT) {
                            GTLoginManager.showProtectGuestForm(false);
                        } else if (info.intType == RECOVERY_ACCOUNT) {
                            GTLoginManager.showRecoveryGuestForm();
                        }
                    }
                });
                parentLayout.addView(button, llparam);
            }
        }
    }

    @Override
    protected void setupLocalizable() {
        this.allowBackButton = true;
        ((TextView) view.findViewById(R.id.labelTitle)).setText(R.string.gtsdk_view_support_title);
        ((TextView) view.findViewById(R.id.button_login)).setText(R.string.gtsdk_btn_continue);

        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });
    }
}
