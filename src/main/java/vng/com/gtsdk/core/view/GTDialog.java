/*
 * Shows a custom alert dialog whose title, message and row of buttons come from a Builder filled
 * in beforehand. Callers create a Builder, add buttons with setPositiveButton, pass it in through
 * setBuilder, then show the dialog. onCreate reads the builder, so it must be set before the
 * dialog is shown. Each button runs its action, if it has one, and then dismisses the dialog.
 */
package vng.com.gtsdk.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.R;

public class GTDialog extends AlertDialog {
    /**
     * Set through setBuilder; onCreate reads it without a null check.
     */
    private Builder builder;

    public GTDialog(Context context) {
        super(context);
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button cannot close this dialog; only its buttons do.
        setCancelable(false);
        setContentView(R.layout.dialog);

        TextView lblTitle = findViewById(R.id.lblTitle);
        TextView lblMsg = findViewById(R.id.lblMsg);
        LinearLayout boxBtn = findViewById(R.id.boxBtn);

        // A missing title falls back to the error string resource. A missing message becomes an
        // empty string, and that empty string is written back into the builder.
        if (builder.title == null) lblTitle.setText(R.string.error);
        else lblTitle.setText(builder.title);
        if (builder.message == null) builder.message = "";
        lblMsg.setText(builder.message);

        // Index of the last button: 0 for a single button, or -1 for none, in which case the loop
        // adds nothing.
        int length = builder.buttons.size() - 1;
        int i = 0;
        for (final Builder.GTDialogButton info : builder.buttons) {
            Button btn = new Button(builder.context);
            btn.setBackgroundResource(R.drawable.bt_blue);

            btn.setText(info.title);
            btn.setTextColor(Color.WHITE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.action != null) info.action.handle();
                    dismiss();
                }
            });

            // Weight 1 on every button splits the row's width equally.
            LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Leaves a 2 px gap between neighbours: the first button gets 1 px on its right, the
            // last 1 px on its left, and middle ones both. With 3 buttons, length is 2, so i = 0,
            // 1, 2 get right, both and left; a lone button gets no margins.
            if (length != 0) {
                if (i == 0) lparm.setMargins(0, 0, 1, 0);
                else if (i == length) lparm.setMargins(1, 0, 0, 0);
                else lparm.setMargins(1, 0, 1, 0);
            }
            boxBtn.addView(btn, lparm);
            i++;
        }
    }

    public static class Builder {
        private String title;
        private String message;
        private List<GTDialogButton> buttons;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            this.buttons = new ArrayList<>();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Appends a button; buttons appear left to right in the order they were added, and the
         * action may be null.
         */
        public void setPositiveButton(String title, GTDialogAction action) {
            GTDialogButton button = new GTDialogButton(title, action);
            this.buttons.add(button);
        }

        /**
         * An inner, non-static class, so each instance is bound to the Builder that created it.
         */
        private class GTDialogButton {
            public String title;
            public GTDialogAction action;

            public GTDialogButton(String title, GTDialogAction action) {
                super();
                this.title = title;
                this.action = action;
            }
        }
    }

    public interface GTDialogAction {
        void handle();
    }
}
