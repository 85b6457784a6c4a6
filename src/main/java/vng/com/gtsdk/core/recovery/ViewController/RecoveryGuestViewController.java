/*
 * Screen where a guest recovers an account by entering an email and password. setupLocalizable
 * binds the texts, hints and click handlers, and the Next button routes to onClick. onClick
 * validates the input, then hands it to a recovery adapter along with the public listener field as
 * it stands. Forgot-password and back actions go straight to the login manager and the shared SDK.
 */
package vng.com.gtsdk.core.recovery.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.GuestForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;

public class RecoveryGuestViewController extends ViewController implements View.OnClickListener {
    private RecoveryGuestAdapter adapter;
    public LoginListener listener;
    private EditText txtEmail;
    private EditText txtPassword;

    public RecoveryGuestViewController(int layoutID) {
        super(layoutID);
    }

    @Override
    protected void setupLocalizable() {
        this.allowBackButton = true;
        ((TextView) this.view.findViewById(R.id.login_form_recovery_guest_header_title)).setText(R.string.gtsdk_recover_guest_title);
        TextView textView = this.view.findViewById(R.id.login_form_recovery_guest_forgot_password);
        textView.setText(R.string.gtsdk_forgot_password);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens the forgot-password form with a new GuestForgotPasswordAdapter.
                GTLoginManager.showForgotPasswordForm(new GuestForgotPasswordAdapter());
            }
        });
        this.txtEmail = this.view.findViewById(R.id.login_form_recovery_guest_email);
        this.txtEmail.setHint(R.string.forgot_password_email_hint);
        this.txtPassword = this.view.findViewById(R.id.login_form_recovery_guest_password);
        this.txtPassword.setHint(R.string.gtsdk_password_hint);
        Button button = this.view.findViewById(R.id.login_form_recovery_guest_btnNext);
        button.setText(R.string.gtsdk_btn_recover_guest);
        button.setOnClickListener(this);
        this.view.findViewById(R.id.login_form_recovery_guest_btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTSDK.shared.dismissController();
            }
        });
        ((TextView) this.view.findViewById(R.id.login_form_recovery_guest_txtCheck)).setText(R.string.gtsdk_recovery_guest_term);
    }

    @Override
    public void onClick(View view) {
        String email = this.txtEmail.getText().toString();
        String password = this.txtPassword.getText().toString();
        // The email is checked first, and the password is only required once the email passes, so
        // at most one alert shows. An invalid email with an empty password reports only the email
        // error. The password is not trimmed, so a value of spaces passes.
        String error = Utils.checkEmail(email);
        if (error == null && TextUtils.isEmpty(password)) {
            error = Utils.getString(R.string.gtsdk_password_required_error);
        }
        if (error != null) {
            Utils.showAlert(error);
            return;
        }
        // The adapter is rebuilt on every valid tap from gameInfo.adapterRecoverAccount, so a
        // changed setting applies on the next tap. Each tap replaces the previous adapter in the
        // field.
        this.adapter = GTLoginManager.initAdapterRecoverAccount(GTSDK.shared.gameInfo.adapterRecoverAccount);
        this.adapter.recovery(email, password, this.listener);
    }
}
