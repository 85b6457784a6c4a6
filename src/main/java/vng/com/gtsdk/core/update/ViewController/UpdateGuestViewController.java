/*
 * Builds a form from the shared ExtManager field list, lets a guest user fill it in, validates
 * each entry and posts the result to the login service's updateExtInfo endpoint. The constructor
 * sorts the list by index and inflates one row per item, choosing an input widget by the item's
 * type. Text watchers and the date picker write each edit straight back into the item's value, so
 * the list is the form's only state. Pressing Update shows the hud and runs submitData, which
 * checks rows in order and stops at the first failure with an alert. If all rows pass, initData
 * maps the values into an ExtInfo whose JSON sendDataToServer encrypts, signs and posts; the hud
 * is hidden on each failure path and when the server answers.
 */
package vng.com.gtsdk.core.update.ViewController;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.CryptionUtil;
import vng.com.gtsdk.core.helper.RegexInputFilter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * The class is itself the click listener for the address fields and the date buttons it creates;
 * onClick finds the row by comparing the clicked view's id with each item's index.
 */
public class UpdateGuestViewController extends ViewController implements View.OnClickListener {
    public LoginListener listener;
    /**
     * Holds the same list object as ExtManager.shared.extInfo, so the sort below and every value
     * edit here also change the shared list. A row's position in it is its edit text id minus one.
     */
    private ArrayList<ExtManager.InfoExtObject> array;

    public UpdateGuestViewController(int resId) {
        super(resId);

        LinearLayout mainLayout = view.findViewById(R.id.form_layout);
        array = ExtManager.shared.extInfo;
        if (this.array != null) {
            // Sorts ascending by index, in place. Collections.sort is stable, so items with equal
            // index keep their existing order.
            Collections.sort(this.array, new Comparator<ExtManager.InfoExtObject>() {
                public int compare(ExtManager.InfoExtObject o1, ExtManager.InfoExtObject o2) {
                    return o1.index < o2.index ? -1 : o1.index > o2.index ? 1 : 0;
                }
            });
            for (int i = 0; i < this.array.size(); i++) {
                View v = Utils.createView(R.layout.item_epic_update);
                v.setTag(i);
                TextView title = v.findViewById(R.id.update_item_title);
                title.setText(this.array.get(i).text);

                TextView tvStar = v.findViewById(R.id.update_item_required);
                // The star only marks the row; the required rule itself is enforced in submitData.
                if (this.array.get(i).isRequired) {
                    tvStar.setVisibility(View.VISIBLE);
                } else {
                    tvStar.setVisibility(View.GONE);
                }

                final EditText et = v.findViewById(R.id.update_item_value);
                // the edit text id is the 1-based position in the array, used by the text watchers
                et.setId(i + 1);

                // Lowercased so the type matches whatever its case. A type with no case here, such
                // as "email", keeps a plain edit text with no filter.
                String strType = this.array.get(i).type.toLowerCase();

                InputFilter filter;
                switch (strType) {
                    case "name":
                        filter = new InputFilter.LengthFilter(256);
                        et.setFilters(new InputFilter[]{filter});
                        break;
                    case "id":
                        // Letters of any script and digits only, no spaces, at most 24 characters;
                        // checkCMND applies the same pattern again on submit.
                        et.setFilters(new InputFilter[]{new RegexInputFilter("^[0-9\\p{L}]+$"), new InputFilter.LengthFilter(24)});
                        break;
                    case "phone":
                        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        // The no-fullscreen flag is added to the Done action, not put in its place.
                        et.setImeOptions(et.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        // A number input type brings up a numeric keypad; submitData also requires
                        // at least 8 characters.
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
                        break;
                    case "address":
                    case "poi":
                        // Address and poi rows hide the rl_content_image box and show the address
                        // box with an autocomplete field instead.
                        RelativeLayout rlNOImg = v.findViewById(R.id.update_item_address_box);
                        RelativeLayout rlImg = v.findViewById(R.id.rl_content_image);
                        rlImg.setVisibility(View.GONE);
                        rlNOImg.setVisibility(View.VISIBLE);
                        final AutoCompleteTextView tvAutoComplete = rlNOImg.findViewById(R.id.update_item_address);
                        tvAutoComplete.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        tvAutoComplete.setImeOptions(tvAutoComplete.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        InputFilter filter1 = new RegexInputFilter("^[0-9\\p{L} ./,-]+$");
                        InputFilter filter2 = new InputFilter.LengthFilter(256);
                        tvAutoComplete.setFilters(new InputFilter[]{filter1, filter2});

                        // The value is set before the watcher below is added, so prefilling does
                        // not run that watcher.
                        tvAutoComplete.setText(this.array.get(i).value);
                        // Suggestions come from the places string array, but any text that passes
                        // the filters is accepted.
                        String[] arrAddr = Utils.getActivity().getResources().getStringArray(R.array.places);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(Utils.getActivity(), R.layout.item_list, arrAddr);
                        tvAutoComplete.setAdapter(adapter);
                        tvAutoComplete.setOnClickListener(this);
                        tvAutoComplete.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.toString().equals("")) ;
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void afterTextChanged(Editable s) {
                                // et.getId() - 1 is this row's position i, so the autocomplete
                                // writes to the same item as the edit text's own watcher. The text
                                // is trimmed: " Hanoi " is stored as "Hanoi".
                                UpdateGuestViewController.this.array.get(et.getId() - 1).value = s.toString().trim();
                            }
                        });
                        break;
                    case "dob":
                    case "doi":
                        RelativeLayout rl = v.findViewById(R.id.update_item_date_box);
                        rlImg = v.findViewById(R.id.rl_content_image);
                        rlImg.setVisibility(View.GONE);
                        rl.setVisibility(View.VISIBLE);
                        Button btFrom = rl.findViewById(R.id.update_item_date);
                        // The button id is the item's index field, not its position. onClick
                        // matches it against index to find the row, and onDateSet stores the
                        // picked date at position id minus one.
                        btFrom.setId(this.array.get(i).index);
                        // A prefilled value is read as a long and formatted with Utils.getDate; an
                        // empty value or "0" leaves the button's layout text in place.
                        if ((!TextUtils.isEmpty(this.array.get(i).value)) && (!this.array.get(i).value.equalsIgnoreCase("0"))) {
                            btFrom.setText(Utils.getDate(Long.parseLong(this.array.get(i).value)));
                        }
                        btFrom.setOnClickListener(this);
                }

                et.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // Each row's edit text writes its trimmed text back into its item, using
                        // the id set above.
                        UpdateGuestViewController.this.array.get(et.getId() - 1).value = s.toString().trim();
                    }
                });
                mainLayout.addView(v);
            }
        }

        final Button btSubmit = view.findViewById(R.id.btSubmit);
        btSubmit.setText(R.string.update);
        btSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hud is shown before validation starts; submitData or the request callbacks
                // hide it again.
                GTSDK.shared.showHub();
                submitData();
            }
        });
        Button btBack = view.findViewById(R.id.btBack);
        btBack.setText(R.string.back);
        // The back button shows only when ExtManager's byPass flag is set; it returns to the
        // protect-guest form.
        if (ExtManager.shared.byPass) {
            btBack.setVisibility(View.VISIBLE);
        } else {
            btBack.setVisibility(View.GONE);
        }
        btBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GTLoginManager.showProtectGuestForm(true);
            }
        });

        Display display = Utils.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int px = 0;
        // Picks a height by density bucket and scales it by density: a medium screen at density
        // 1.0 gets 80 px, a high one at 1.5 gets 240 px, and an xhdpi one at 2.0 falls to the
        // default, 440 px.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                px = (int) (40.0F * metrics.density);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                px = (int) (80.0F * metrics.density);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                px = (int) (160.0F * metrics.density);
                break;
            default:
                px = (int) (220.0F * metrics.density);
        }
        // The scroll view is placed below the banner, and the footer gets the same height px.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, px);
        param.addRule(RelativeLayout.BELOW, R.id.updateBanner);
        ScrollView sv = view.findViewById(R.id.sv);
        sv.setLayoutParams(param);
        RelativeLayout rlViewFooter = view.findViewById(R.id.rlBotton);
        rlViewFooter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, px));
    }

    protected void setupLocalizable() {
        TextView tvInfor = this.view.findViewById(R.id.update_item_title);
        tvInfor.setText(R.string.content_menu_update);
    }

    /**
     * Validates every row in sorted order, turns the dob and doi values into seconds, then builds
     * and sends the ExtInfo. Each rejection shows an alert, hides the hud and returns, so nothing
     * is sent.
     */
    private void submitData() {
        String doi = "";
        String dob = "";
        long lDoi = 0L;
        long lDob = 0L;


        for (int i = 0; i < this.array.size(); i++) {
            // A required row with an empty value fails first, naming the row's text in the alert.
            if ((this.array.get(i).isRequired) && (TextUtils.isEmpty(this.array.get(i).value))) {
                Utils.showAlert(Utils.getString(R.string.msg_update_validate, new Object[]{this.array.get(i).text.trim()}));
                GTSDK.shared.hideHud();
                return;
            }
            // Email is checked only when it is non-empty; Utils.checkEmail returns null when the
            // value is accepted, otherwise the message it returns is shown.
            if ((!TextUtils.isEmpty(this.array.get(i).value)) && (this.array.get(i).type.equalsIgnoreCase("email"))) {
                String errorEmail = Utils.checkEmail(this.array.get(i).value);
                if (errorEmail != null) {
                    Utils.showAlert(errorEmail);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            // The empty statement means the row passes. The alert runs only for an id row whose
            // non-empty value fails checkCMND; for example "AB 123" fails on the space.
            if (!(this.array.get(i).type.equalsIgnoreCase("id")) || (TextUtils.isEmpty(this.array.get(i).value.trim())) || (this.checkCMND(this.array.get(i).value.trim())))
                ;
            else {
                Utils.showAlert(Utils.getString(R.string.msg_update_invalidate_character, new Object[]{this.array.get(i).text.trim()}));
                GTSDK.shared.hideHud();
                return;
            }
            // Every later check sits inside this branch. An id row with a non-empty value shorter
            // than 7 characters goes to the else at the end instead: "12345" shows the minimum
            // alert with 7.
            if ((!(this.array.get(i).type.equalsIgnoreCase("id"))) || (TextUtils.isEmpty(this.array.get(i).value.trim())) || (this.array.get(i).value.length() >= 7)) {
                // A non-empty phone shorter than 8 characters is rejected: "1234567" fails, while
                // "12345678" passes.
                if ((!(this.array.get(i).type.equalsIgnoreCase("phone"))) || (TextUtils.isEmpty(this.array.get(i).value.trim())) || (this.array.get(i).value.length() >= 8))
                    ;
                else {
                    Utils.showAlert(Utils.getString(R.string.msg_update_min, new Object[]{this.array.get(i).text.trim(), "8"}));
                    GTSDK.shared.hideHud();
                    return;
                }
                // Names allow only letters and spaces; see checkName.
                if ((!(this.array.get(i).type.equalsIgnoreCase("name"))) || (TextUtils.isEmpty(this.array.get(i).value.trim())) || (checkName(this.array.get(i).value.trim())))
                    ;
                else {
                    Utils.showAlert(Utils.getString(R.string.msg_update_invalidate_character, new Object[]{this.array.get(i).text.trim()}));
                    GTSDK.shared.hideHud();
                    return;
                }
                // Address and poi rows are checked one after the other with the same checkAddress
                // pattern.
                if ((!(this.array.get(i).type.trim().equalsIgnoreCase("address"))) || (TextUtils.isEmpty(this.array.get(i).value.trim())) || (checkAddress(this.array.get(i).value.trim())))
                    ;
                else {
                    Utils.showAlert(Utils.getString(R.string.msg_update_invalidate_character, new Object[]{this.array.get(i).text.trim()}));
                    GTSDK.shared.hideHud();
                    return;
                }
                if ((!(this.array.get(i).type.trim().equalsIgnoreCase("poi"))) || (TextUtils.isEmpty(this.array.get(i).value.trim())) || (checkAddress(this.array.get(i).value.trim())))
                    ;
                else {
                    Utils.showAlert(Utils.getString(R.string.msg_update_invalidate_character, new Object[]{this.array.get(i).text.trim()}));
                    GTSDK.shared.hideHud();
                    return;
                }

                // A "dob" row fills the label dob and the value lDob, and a "doi" row fills doi
                // and lDoi. initData receives them in that order, so lDob becomes dateOfBirth.
                if (this.array.get(i).type.equalsIgnoreCase("dob")) {
                    dob = this.array.get(i).text;
                    // Only a value with "/" after its first character is parsed as dd/MM/yyyy. An
                    // empty value, or a prefilled timestamp in seconds that was not repicked, is
                    // taken as it is ("0" only on an optional row); anything else shows the
                    // "required" alert for this field.
                    if (isDateValue(this.array.get(i).value)) {
                        if (!dob.equalsIgnoreCase("0")) {
                            SimpleDateFormat formartter = new SimpleDateFormat("dd/MM/yyyy");
                            Date answerDate = null;
                            try {
                                answerDate = formartter.parse(this.array.get(i).value);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The date is parsed as midnight in the device's default time zone and
                            // converted from milliseconds to seconds by dividing by 1000.
                            lDob = answerDate.getTime() / 1000L;
                        } else {
                            lDob = 0L;
                        }
                    } else if (TextUtils.isDigitsOnly(this.array.get(i).value) && !(this.array.get(i).isRequired && this.array.get(i).value.equals("0"))) {
                        lDob = TextUtils.isEmpty(this.array.get(i).value) ? 0L : Long.parseLong(this.array.get(i).value);
                    } else {
                        Utils.showAlert(Utils.getString(R.string.msg_update_validate, new Object[]{this.array.get(i).text.trim()}));
                        GTSDK.shared.hideHud();
                        return;
                    }
                } else if (this.array.get(i).type.equalsIgnoreCase("doi")) {
                    // Same handling as dob, but the alert and the range check use the doi label
                    // and lDoi.
                    doi = this.array.get(i).text;
                    if (isDateValue(this.array.get(i).value)) {
                        if (!this.array.get(i).value.equalsIgnoreCase("0")) {
                            SimpleDateFormat formartter = new SimpleDateFormat("dd/MM/yyyy");
                            Date answerDate = null;
                            try {
                                answerDate = formartter.parse(this.array.get(i).value);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            lDoi = answerDate.getTime() / 1000L;
                        } else {
                            lDoi = 0L;
                        }
                    } else if (TextUtils.isDigitsOnly(this.array.get(i).value) && !(this.array.get(i).isRequired && this.array.get(i).value.equals("0"))) {
                        lDoi = TextUtils.isEmpty(this.array.get(i).value) ? 0L : Long.parseLong(this.array.get(i).value);
                    } else {
                        Utils.showAlert(Utils.getString(R.string.msg_update_validate, new Object[]{this.array.get(i).text.trim()}));
                        GTSDK.shared.hideHud();
                        return;
                    }

                }
                // This is checked on every pass through the loop, with whatever the two dates hold
                // so far. It only rejects when both are non-zero and lDob is not less than lDoi,
                // so a row whose date is left unset, or is "0", never triggers it.
                if ((lDob < lDoi) || (lDob == 0L) || (lDoi == 0L))
                    ;
                else {
                    Utils.showAlert(Utils.getString(R.string.msg_update_error_data, new Object[]{doi, dob}));
                    GTSDK.shared.hideHud();
                    return;
                }
            } else {
                // Reached only from the id-length check above; the alert names the row and the
                // minimum of 7.
                Utils.showAlert(Utils.getString(R.string.msg_update_min, new Object[]{this.array.get(i).text.trim(), String.valueOf(7)}));
                GTSDK.shared.hideHud();
                return;
            }
        }
        // This is reached only when every row passed. The two timestamps are zero when there is no
        // such row, or when its value is empty or "0".
        ExtInfo info = initData(lDob, lDoi);
        // The ExtInfo is serialized with jsonStr and passed on as the plain text to encrypt.
        sendDataToServer(info.jsonStr());
    }

    /**
     * Copies each row's value into the ExtInfo field for its type, but takes the two dates from
     * the arguments. When two rows share a type, the later row wins; a field with no matching row
     * keeps its default.
     */
    private ExtInfo initData(long dob, long doi) {
        ExtInfo extInfo = new ExtInfo();
        for (int i = 0; i < this.array.size(); i++) {
            if ((this.array.get(i).type.equalsIgnoreCase("name")))
                extInfo.name = this.array.get(i).value;
            if ((this.array.get(i).type.equalsIgnoreCase("phone")))
                extInfo.phone = this.array.get(i).value;
            if ((this.array.get(i).type.equalsIgnoreCase("id")))
                extInfo.ppID = this.array.get(i).value;
            if ((this.array.get(i).type.equalsIgnoreCase("email")))
                extInfo.email = this.array.get(i).value;
            if ((this.array.get(i).type.equalsIgnoreCase("dob")))
                extInfo.dateOfBirth = dob;
            if ((this.array.get(i).type.equalsIgnoreCase("doi")))
                extInfo.ppDateOfIssue = doi;
            if ((this.array.get(i).type.equalsIgnoreCase("address")))
                extInfo.address = this.array.get(i).value;
            if ((this.array.get(i).type.equalsIgnoreCase("poi")))
                extInfo.ppPlaceOfIssue = this.array.get(i).value;
        }
        return extInfo;
    }

    private void sendDataToServer(String params) {
        String userID = "";
        String sessionID = "";
        String encryptKey = "YOUR_16_CHAR_KEY";
        String encryptExtInfo = "";
        try {
            // If encryption throws, the exception is only printed and the request still goes out
            // with extInfo at its initial value.
            encryptExtInfo = CryptionUtil.encrypt(encryptKey, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        String timestamp = Utils.getTimeStamp();
        // userID and sessionID stay empty when there is no current user or the field is empty.
        if (GTSDK.currentUserInfo() != null) {
            if (!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)) {
                userID = GTSDK.currentUserInfo().userId;
            }
            if (!TextUtils.isEmpty(GTSDK.currentUserInfo().sessionId)) {
                sessionID = GTSDK.currentUserInfo().sessionId;
            }
        }
        HashMap<String, String> value = new HashMap<>();
        value.put("gameID", GTSDK.shared.gameInfo.gameID);
        value.put("userID", userID);
        value.put("sessionID", sessionID);
        value.put("extInfo", encryptExtInfo);
        value.put("timestamp", timestamp);
        // The sig entry is built from gameID, userID, sessionID, the encrypted info and the
        // timestamp, in that order.
        value.put("sig", nH.lookupArray(new String[]{GTSDK.shared.gameInfo.gameID, userID, sessionID, encryptExtInfo, timestamp}));

        Request.post(Utils.getUserURL() + "/api/login/updateExtInfo", value,
                new RequestListener() {
                    public void success(JSONObject result) {
                        try {
                            int returnCode = result.getInt("returnCode");
                            // A returnCode of 1 means success and returns to the protect-guest
                            // form; any other code shows the server's message. A response without
                            // returnCode throws JSONException and shows the generic failure alert.
                            if (returnCode == 1) {
                                GTLoginManager.showProtectGuestForm(true);
                            } else {
                                Utils.showAlert(result.optString("message"));
                            }
                            GTSDK.shared.hideHud();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showAlert(Utils.getString(R.string.msg_failed_update));
                            GTSDK.shared.hideHud();
                        }
                    }

                    // Any request failure shows the same generic update-failed alert.
                    public void fail(Error error) {
                        Utils.showAlert(Utils.getString(R.string.msg_failed_update));
                        GTSDK.shared.hideHud();
                    }
                });
    }

    /**
     * True only when a "/" appears after the first character: "01/02/2000" gives index 2 and is
     * true, "946684800" gives -1 and "/5" gives 0, so both are false.
     */
    private boolean isDateValue(String timeSecond) {
        if (timeSecond.indexOf("/") > 0) {
            return true;
        }
        return false;

    }

    /**
     * Needs one or more letters or digits and nothing else; callers skip empty values before
     * calling it.
     */
    private boolean checkCMND(String str) {
        Pattern pattern = Pattern.compile("^[0-9\\p{L}]+$");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * "Anna Marie" passes, while "Anna-Marie" or "R2" fail.
     */
    private boolean checkName(String str) {
        Pattern pattern = Pattern.compile("^[\\p{L} ]+$");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * Letters, digits, spaces and . / , - only: "12/3 Main St." passes, while "#5" fails.
     */
    private boolean checkAddress(String str) {
        Pattern pattern = Pattern.compile("^[0-9\\p{L} ./,-]+$");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }


    @Override
    public void onClick(final View v) {
        v.setFocusable(true);
        // Views with id 0 are ignored. Every item whose index equals the id and whose type is
        // long, doi or dob opens its own picker.
        if (v.getId() != 0) {
            for (int i = 0; i < this.array.size(); i++) {
                if (v.getId() != this.array.get(i).index)
                    ;
                else if ((this.array.get(i).type.equalsIgnoreCase("long")) || (this.array.get(i).type.equalsIgnoreCase("doi")) || (this.array.get(i).type.equalsIgnoreCase("dob"))) {
                    // The picker opens on today's date.
                    final Calendar c = Calendar.getInstance();
                    DatePickerDialog dateTime = new DatePickerDialog(Utils.getActivity(), new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(year, month, day);
                            // findViewById on a view with its own id returns that view, so bt is
                            // the button that was clicked.
                            Button bt = v.findViewById(v.getId());
                            SimpleDateFormat formartter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            // With Locale.US the text comes out like "05/03/1990", so isDateValue
                            // sees the slash and submitData parses it back with the same pattern.
                            bt.setText(formartter.format(cal.getTime()));
                            // The formatted string, not a timestamp, is stored; submitData
                            // converts it to seconds later.
                            UpdateGuestViewController.this.array.get(bt.getId() - 1).value = formartter.format(cal.getTime());
                        }

                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                    dateTime.setTitle(this.array.get(i).text);
                    // The latest date that can be picked is yesterday: now minus 24 × 60 × 60 ×
                    // 1000 = 86,400,000 ms.
                    dateTime.getDatePicker().setMaxDate(System.currentTimeMillis() - 24L * 60L * 60L * 1000L);
                    dateTime.show();
                }
            }
        }
    }
}
