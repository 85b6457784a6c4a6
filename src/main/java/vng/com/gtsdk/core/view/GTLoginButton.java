/*
 * Builds a login-option button as a LinearLayout that inflates its own layout and fills in its
 * label, text colour, icon and background from a LoginInfo. An icon value of -1 hides the icon.
 * setPaddingLeft and setCenter adjust the inflated label and icon afterwards.
 */
package vng.com.gtsdk.core.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.LoginInfo;

public class GTLoginButton extends LinearLayout {
    public LoginInfo loginInfo;
    private TextView lblTitle;
    private ImageView imgIcon;
    public GTLoginButton(Context context, LoginInfo loginInfo) {
        super(context);
        this.loginInfo = loginInfo;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_loginbutton, this, true);

        lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(loginInfo.title);
        // textColor holds a colour resource id, which is resolved here, not a raw colour value.
        lblTitle.setTextColor(getResources().getColor(loginInfo.textColor));

        imgIcon = findViewById(R.id.imgIcon);
        if (loginInfo.icon != -1) imgIcon.setImageResource(loginInfo.icon);
        else imgIcon.setVisibility(View.GONE);

        // backgroundColor is applied as a resource id, not as a colour value.
        setBackgroundResource(loginInfo.backgroundColor);
    }

    public void setPaddingLeft(float left) {
        // Converts dp to px for this screen, e.g. 12 dp at density 2 gives 24 px. The label's
        // other three paddings are set to 0.
        float paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, getResources().getDisplayMetrics());
        lblTitle.setPadding((int) paddingLeft, 0, 0, 0);
    }

    /**
     * Icon-only mode: the label is removed from the layout, and the icon becomes a centred square
     * sized by the dimension resource. RelativeLayout rules take effect only when the icon's
     * parent is a RelativeLayout.
     */
    public void setCenter() {
        lblTitle.setVisibility(GONE);
        int imgSize = (int) Utils.getActivity().getResources().getDimension(R.dimen.icon_size_loginbutton);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize, imgSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imgIcon.setLayoutParams(params);
    }
}
