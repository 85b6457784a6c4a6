/*
 * Shows the email sign-in screen. The login button validates the typed email and password and
 * hands them to the listener. The register button opens EmailRegisterViewController with the same
 * listener, and the other controls close the screen or open the email forgot-password form.
 * setupLocalizable looks up the text fields and prefills the last saved email.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.EmailForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtloginkit.R;

public class EmailLoginViewController extends ViewController {

    public interface EmailLoginViewControllerListener {

        void login(String email, String password);

        void register(String email, String password);

    }

    /**
     * Assigned in setupLocalizable, not in the constructor; the click handlers read them at click
     * time.
     */
    private EditText txtEmail;
    private EditText txtPass;

    private EmailLoginViewControllerListener listener;

    public EmailLoginViewController(final EmailLoginViewControllerListener listener) {
        super(R.layout.loginkit_loginview);
        this.listener = listener;

        view.findViewById(R.id.gtbtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        TextView forgotPasswordTextView = view.findViewById(R.id.gttvForgotPass);
        forgotPasswordTextView.setText(R.string.GTLoginPKForgotPassword);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTLoginManager.showForgotPasswordForm(new EmailForgotPasswordAdapter());
            }
        });

        Button btLogin = view.findViewById(R.id.gtbtLogin);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hub goes up before validation. A validation error hides it again; otherwise
                // it stays up for the listener's login flow.
                GTSDK.shared.showHub();
                String email = txtEmail.getText().toString();
                String pass = txtPass.getText().toString();
                // Email is checked first and password only if the email passes, so the single
                // alert shows the first error. The email is used untrimmed.
                String error = Utils.checkEmail(email);
                if (error == null) {
                    error = Utils.checkPassword(pass);
                }

                if (error != null) {
                    Utils.showAlert(error);
                    GTSDK.shared.hideHud();
                } else {
                    listener.login(email, pass);
                }
            }
        });

        Button btReg = view.findViewById(R.id.gtbtRegister);
        btReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.presentController(new EmailRegisterViewController(listener));
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        TextView title = view.findViewById(R.id.gttvTitle);
        title.setText(R.string.GTLoginPKEmailControllerTitle);
        TextView lbText = view.findViewById(R.id.gttvLbText);
        lbText.setText(R.string.GTLoginPKEmailLabel);

        txtEmail = view.findViewById(R.id.gttxtEmail);
        txtEmail.setHint(R.string.GTLoginPKEmailPlaceHolder);

        // Prefills from the value stored under Email; when nothing is stored, the field keeps its
        // empty default.
        String email = Utils.loadString("Email");
        if (email != null) {
            txtEmail.setText(email);
        }

        txtPass = view.findViewById(R.id.gttxtPass);
        txtPass.setHint(R.string.GTLoginPKPasswordPlaceHolder);
    }
}
