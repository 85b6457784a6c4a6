/*
 * Screen that lets a guest account be tied to an email and a password. The protect button set up
 * in setup validates the three text fields and calls the protect-account adapter's mappingGuest.
 * On success it shows a dialog whose confirm action records the email on the UserInfo, saves it
 * and moves on to the user notification. setupLocalizable assigns the fields the click handler
 * reads, so it must run before the button is tapped. The isAuto flag decides whether the back and
 * exit controls skip ahead or dismiss.
 */
package vng.com.gtsdk.core.protect.ViewController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.view.GTDialog;

public class ProtectGuestViewController extends ViewController {

    /**
     * Set on each protect tap and read by handleProtect, which is only reached from that tap's
     * callbacks.
     */
    private ProtectGuestViewController self = null;

    private UserInfo userInfo;

    private ProtectGuestAdapter adapter;

    private TextView txtEmail;
    private TextView txtPass;
    private TextView txtRePass;
    private boolean isAuto;

    protected LoginListener listener;

    public ProtectGuestViewController(int layoutID) {
        super(layoutID);
    }

    public void setup(final boolean isAuto, final UserInfo userInfo, LoginListener listener) {

        this.isAuto = isAuto;
        this.userInfo = userInfo;
        this.listener = listener;
        // The adapter is picked from the game info's adapterProtectAccount setting each time setup
        // runs.
        adapter = GTLoginManager.initAdapterProtectAccount(GTSDK.shared.gameInfo.adapterProtectAccount);

        Button btnProtect = view.findViewById(R.id.btn_bot_protect);
        btnProtect.setText(R.string.general_protect);
        btnProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress hub is shown first, and every path below hides it again, including
                // validation errors, parse exceptions and request failures.
                GTSDK.shared.showHub();

                self = ProtectGuestViewController.this;
                final String email = self.txtEmail.getText().toString().trim();
                final String password = self.txtPass.getText().toString();
                // Checks run in the order email, password, confirmation, and only the first error
                // message is shown.
                String error = Utils.checkEmail(email);
                if (error == null) {
                    error = Utils.checkPassword(password);
                    if (error == null) {
                        error = Utils.confirmPassword(password, self.txtRePass.getText().toString());
                    }
                }

                if (error != null) {
                    Utils.showAlert(error);
                    GTSDK.shared.hideHud();
                } else {
                    self.adapter.mappingGuest(email, password, new RequestListener() {
                        @Override
                        public void success(JSONObject json) {
                            try {
                                // Codes 1 and 2 both end in a dialog whose confirm action calls
                                // handleProtect. Code 1 builds a localized message around the
                                // email, and code 2 shows the server message. A -2 whose message
                                // holds an @ is shown inside a localized template, and any other
                                // code shows the server message as is.
                                int returnCode = json.getInt("returnCode");
                                if (returnCode == 1) {
                                    String title = Utils.getString(R.string.general_your_account_email);
                                    String mess = Utils.getString(R.string.dialog_msg_warning_can_link_mac_to_account_later, email);
                                    // The game id gnm selects a different message string for the
                                    // same dialog.
                                    if (GTSDK.shared.gameInfo.gameID.equalsIgnoreCase("gnm")) {
                                        mess = Utils.getString(R.string.dialog_msg_confirm_verify_code_phone_account_kc_format, email);
                                    }
                                    Utils.showAlert(title, mess, Utils.getString(R.string.general_save), new GTDialog.GTDialogAction() {
                                        @Override
                                        public void handle() {
                                            handleProtect(email);
                                        }
                                    });
                                } else if (returnCode == 2) {
                                    Utils.showAlert(json.optString("message"), R.string.general_save, new GTDialog.GTDialogAction() {
                                        @Override
                                        public void handle() {
                                            handleProtect(email);
                                        }
                                    });
                                } else if (returnCode == -2 && json.getString("message").contains("@")) {
                                    Utils.showAlert(Utils.getString(R.string.dialog_msg_phone_account_is_used, json.getString("message")));
                                } else {
                                    Utils.showAlert(json.getString("message"));
                                }
                            } catch (Exception ex) {
                                // A missing returnCode or message lands here, and the hub is still
                                // hidden afterwards.
                                Utils.throwException(ex);
                            }
                            GTSDK.shared.hideHud();
                        }

                        @Override
                        public void fail(Error error) {
                            Utils.showAlert(error.getMessage());
                            GTSDK.shared.hideHud();
                        }
                    });
                }
            }
        });

        TextView btnBack = view.findViewById(R.id.btn_back);
        // In the automatic flow the back key is disabled and the back label becomes a skip label.
        // The left icon is hidden and the label's left margin removed, so the label sits at the
        // edge.
        if (isAuto) {
            allowBackButton = false;
            btnBack.setText(R.string.general_skip_this_step);
            ImageView img_l_icons = view.findViewById(R.id.img_l_icons);
            img_l_icons.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) btnBack.getLayoutParams();
            margins.leftMargin = 0;
            btnBack.setLayoutParams(margins);
        } else {
            allowBackButton = true;
            btnBack.setText(R.string.general_get_back);
        }
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping in the automatic flow goes straight to the user notification without
                // saving any email; otherwise the controller is just dismissed.
                if (isAuto)
                    GTLoginManager.showUserNotification(userInfo);
                else
                    GTSDK.shared.dismissController();
            }
        });
    }

    /**
     * Marks the account as mapped with the given email, persists it with save, then goes on to the
     * user notification; it relies on self having been set by the protect tap.
     */
    private void handleProtect(String email) {
        self.userInfo.map = true;
        self.userInfo.email = email;
        self.userInfo.save();

        GTLoginManager.showUserNotification(self.userInfo);
    }

    @Override
    protected void setupLocalizable() {
        ((TextView) view.findViewById(R.id.txt_message)).setText(R.string.general_please_enter_your_account_information);
        txtEmail = view.findViewById(R.id.txt_new_username);
        txtEmail.setHint(R.string.general_email);

        txtPass = view.findViewById(R.id.txt_new_password);
        txtPass.setHint(R.string.general_type_password);

        txtRePass = view.findViewById(R.id.txt_retype_pass);
        txtRePass.setHint(R.string.general_type_password_gt);
    }
}
