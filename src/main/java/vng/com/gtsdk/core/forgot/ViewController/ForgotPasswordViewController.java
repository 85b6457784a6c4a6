/*
 * Screen for asking for a password reset. It fills its labels from string resources, and on Send
 * it checks the typed email: a valid address goes to the adapter given at construction, and an
 * invalid one shows the error. Back closes the screen through the shared SDK instance. Which
 * request is sent depends only on the adapter subclass chosen by the caller.
 */
package vng.com.gtsdk.core.forgot.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.ForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;

public class ForgotPasswordViewController extends ViewController implements View.OnClickListener {

    private EditText txtEmail;
    private ForgotPasswordAdapter adapter;

    public ForgotPasswordViewController(
            int layoutID,
            ForgotPasswordAdapter adapter
    ) {
        super(layoutID);
        this.adapter = adapter;
    }

    /**
     * Reads its widgets from view, so the layout must already be loaded. It also stores txtEmail,
     * which onClick reads, and registers this class as the send button's listener, so it has to
     * run before Send can be tapped.
     */
    @Override
    protected void setupLocalizable() {
        allowBackButton = true;

        TextView lblRecoverPassword = view.findViewById(R.id.lblRecoverPassword);
        lblRecoverPassword.setText(R.string.forgot_password_title);

        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.forgot_password_email_hint);

        TextView lblContent = view.findViewById(R.id.lblContent);
        lblContent.setText(R.string.forgot_password_content);

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setText(R.string.forgot_password_ok);
        btnSend.setOnClickListener(this);

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.forgot_password);
    }

    @Override
    public void onClick(View v) {
        String email = txtEmail.getText().toString();
        // checkEmail returns null for an acceptable address and an error message otherwise, so
        // only the null case reaches the network.
        String err = Utils.checkEmail(email);
        if (err == null)
            adapter.submit(email);
        else
            Utils.showAlert(err);
    }
}
