/*
 * Receives a redirect URI in its launching intent, reads its query parameters and hands them back
 * to its caller as an activity result, finishing immediately in every branch. A "success" value of
 * 0 copies the nine known parameters into a new URI returned with RESULT_OK. Any other number
 * yields RESULT_CANCELED. A missing URI or a non-numeric success value yields RESULT_ERROR.
 */
package vng.com.gtsdk.gtapplekit;

import static vng.com.gtsdk.gtapplekit.AppleConstants.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class AppleCallbackActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();

        if (data != null) {
            Intent oData = new Intent();
            int nResultCode;
            try {
                // Integer.parseInt also throws NumberFormatException for a null string, so a
                // missing "success" parameter ends here with RESULT_ERROR as well.
                nResultCode = Integer.parseInt(data.getQueryParameter(RETURN_CODE));
            } catch (NumberFormatException e) {
                setResult(RESULT_ERROR);
                finish();
                return;
            }
            // Only 0 counts as success; for example success=1 or success=-1 returns
            // RESULT_CANCELED with no data.
            if (nResultCode == 0) {
                String strCode = data.getQueryParameter(KEY_CODE);
                String strClientID = data.getQueryParameter(KEY_CLIENT_ID);
                String strRESULT = data.getQueryParameter(RETURN_CODE);
                String strAppID = data.getQueryParameter(APP_ID);
                String strSESSION = data.getQueryParameter(SESSION);
                String strUserID = data.getQueryParameter(USER_ID);
                String strLoginType = data.getQueryParameter(LOGIN_TYPE);
                String strTimeStamp = data.getQueryParameter(TIME_STAMP);
                String strSig = data.getQueryParameter(SIG);

                // The returned URI holds only these nine parameters and no scheme or host, so any
                // other query parameters in the incoming URI are dropped.
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter(KEY_CODE,strCode);
                builder.appendQueryParameter(KEY_CLIENT_ID,strClientID);
                builder.appendQueryParameter(RETURN_CODE,strRESULT);
                builder.appendQueryParameter(APP_ID,strAppID);
                builder.appendQueryParameter(SESSION,strSESSION);
                builder.appendQueryParameter(USER_ID,strUserID);
                builder.appendQueryParameter(LOGIN_TYPE,strLoginType);
                builder.appendQueryParameter(TIME_STAMP,strTimeStamp);
                builder.appendQueryParameter(SIG,strSig);
                oData.setData(builder.build());
                setResult(Activity.RESULT_OK, oData);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        } else {
            // A launch with no data URI is reported as RESULT_ERROR, which callers treat
            // differently from a cancel.
            setResult(RESULT_ERROR);
            finish();
        }
    }
}
