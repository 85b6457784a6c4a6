package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

/**
 * Extra account information entered on the update-guest form. Dates are epoch seconds.
 */
public class ExtInfo {
    public String name = "";
    public String phone = "";
    public String ppID = "";
    public String email = "";
    public String address = "";
    public String ppPlaceOfIssue = "";
    /**
     * Left at 0 when never set, and jsonStr then sends 0.
     */
    public long dateOfBirth;
    public long ppDateOfIssue;

    /**
     * JSON object of every field, keyed by the field names.
     */
    public String jsonStr() {
        // A String field set to null is left out, since org.json's put with a null value removes
        // the key.
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("phone", phone);
            json.put("ppID", ppID);
            json.put("email", email);
            json.put("address", address);
            json.put("ppPlaceOfIssue", ppPlaceOfIssue);
            json.put("dateOfBirth", dateOfBirth);
            json.put("ppDateOfIssue", ppDateOfIssue);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither occurs with these
            // fixed keys and long values.
            Utils.throwException(e);
        }
        return json.toString();
    }
}
