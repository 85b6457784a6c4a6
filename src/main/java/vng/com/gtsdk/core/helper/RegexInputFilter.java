package vng.com.gtsdk.core.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Refuses an edit when the text it would produce does not match the pattern; an edit that
 * empties the field is always allowed.
 */
public class RegexInputFilter implements InputFilter {
    private final Pattern pattern;

    public RegexInputFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the whole text after the edit. Inserting "x" at 1 in "ab" (dstart = dend = 1)
        // gives "axb".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // Null accepts the edit unchanged. A full-field delete passes even when the pattern
        // rejects "".
        if (result.isEmpty() || pattern.matcher(result).matches()) {
            return null;
        }
        // Keeps the replaced part of dest, so the text stays as it was.
        return dest.subSequence(dstart, dend);
    }
}
