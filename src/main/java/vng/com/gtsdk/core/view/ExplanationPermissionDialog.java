/*
 * Shows a full-screen, untitled permission-explanation dialog that cannot be cancelled and has two
 * buttons whose clicks go to an ExplanationListener. The constructor stores the listener, and
 * onCreate inflates the layout and wires the buttons. setup then fills in the title, message and
 * button labels, so it can run only after onCreate. When onGlobalLayout is called, it caps the
 * content area's height at a limit that depends on screen density.
 */
package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class ExplanationPermissionDialog extends Dialog implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * May be null; each click checks it before calling.
     */
    private ExplanationListener listener;

    private Button btnOK;
    private Button btnDeny;

    public ExplanationPermissionDialog(Activity context, ExplanationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen flag hides the status bar while this dialog's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dialog_exp_permission);
        // Back presses and outside touches do not close the dialog, so only the two buttons act on
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Clears the default dialog background so only what the layout itself draws is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btnOK = findViewById(R.id.btn1);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only notifies the listener and does not call dismiss here, unlike the deny
                // button.
                if (listener != null) listener.onComplete();
            }
        });
        btnDeny = findViewById(R.id.btn2);
        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });
    }

    /**
     * btnOK and btnDeny stay null until onCreate has run, so call this only after the dialog has
     * been shown.
     */
    public void setup(String title, String message, String btnOK, String btnDeny) {
        ((TextView) findViewById(R.id.lblTitle2)).setText(title);
        ((TextView) findViewById(R.id.lblExp)).setText(message);
        this.btnOK.setText(btnOK);
        this.btnDeny.setText(btnDeny);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches are only logged; returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Utils.printLog("Touch outside the dialog ******************** ");
        }
        return false;
    }

    @Override
    public void onGlobalLayout() {
        Display display = Utils.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Utils.printLog(metrics.widthPixels + ":" + metrics.heightPixels + ";" + metrics.density);
        float density;
        float maxHeightDP;
        // Picks a maximum height in dp by density bucket: 240 for high, 160 for medium, 120 for
        // low and 300 for any other bucket. density is the same scale factor in every branch.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                maxHeightDP = 240;
                density = metrics.density;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                maxHeightDP = 160;
                density = metrics.density;
                break;
            case DisplayMetrics.DENSITY_LOW:
                maxHeightDP = 120;
                density = metrics.density;
                break;
            default:
                maxHeightDP = 300;
                density = metrics.density;
                break;
        }
        // Converts dp to px. A high-density screen with density 1.5 gives 240 * 1.5 = 360 px; an
        // xhdpi screen with density 2 takes the default branch and gives 300 * 2 = 600 px.
        int maxHeightPX = (int) (maxHeightDP * density);

        LinearLayout content = findViewById(R.id.view_content);
        int height = content.getHeight();
        // This only ever shrinks: content at or below the cap keeps its own layout params, while
        // taller content, say 500 px against a 360 px cap, is set to 360 px high and full width.
        if (height > maxHeightPX) {
            LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeightPX);
            content.setLayoutParams(lparm);
        }
    }

    /**
     * onComplete is called for the OK button and onCancel for the deny button; the dialog
     * dismisses itself only after onCancel.
     */
    public interface ExplanationListener {
        void onComplete();
        void onCancel();
    }
}
