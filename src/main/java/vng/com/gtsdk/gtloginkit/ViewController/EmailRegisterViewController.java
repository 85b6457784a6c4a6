/*
 * Shows the registration form and validates the email, password and retyped password in turn. A
 * valid email and password go to the register method of the listener shared with the email login
 * screen. Back navigation is allowed.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtloginkit.R;

public class EmailRegisterViewController extends ViewController {

    private EditText txtEmail;
    private EditText txtPass;
    private EditText txtRePass;

    private EmailLoginViewController.EmailLoginViewControllerListener listener;

    public EmailRegisterViewController(final EmailLoginViewController.EmailLoginViewControllerListener listener) {
        super(R.layout.loginkit_register);
        allowBackButton = true;
        this.listener = listener;

        view.findViewById(R.id.gtbtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        // Despite the variable name btLogin, this is the register button, relabelled with the
        // register text.
        Button btLogin = view.findViewById(R.id.gtbtRegister);
        btLogin.setText(R.string.GTLoginPKRegisterRegisterButton);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.showHub();
                // Only the email is trimmed; the password is checked, compared and sent exactly as
                // typed.
                String email = txtEmail.getText().toString().trim();
                String pass = txtPass.getText().toString();
                // Each check runs only if the previous one passed. For example, a valid email and
                // password with a different retyped value yield only the confirmPassword error;
                // the hub is hidden and register is skipped.
                String error = Utils.checkEmail(email);
                if (error == null) {
                    error = Utils.checkPassword(pass);
                    if (error == null) {
                        error = Utils.confirmPassword(pass, txtRePass.getText().toString());
                    }
                }

                if (error != null) {
                    Utils.showAlert(error);
                    GTSDK.shared.hideHud();
                } else {
                    listener.register(email, pass);
                }
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        txtEmail = view.findViewById(R.id.gttxtEmail);
        txtEmail.setHint(R.string.GTLoginPKEmailPlaceHolder);

        txtPass = view.findViewById(R.id.gttxtPass);
        txtPass.setHint(R.string.GTLoginPKPasswordPlaceHolder);

        txtRePass = view.findViewById(R.id.gttxtReTypePass);
        txtRePass.setHint(R.string.GTLoginPKConfirmPasswordPlaceHolder);
    }
}
