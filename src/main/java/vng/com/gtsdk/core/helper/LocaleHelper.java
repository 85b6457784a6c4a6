package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the SDK language (an SDK code such as "en", "in" or "zh-tw") and applies it to an
 * activity's resources. getLanguage returns exactly what saveLanguage stored.
 */
public class LocaleHelper {
    /**
     * This file holds only the language. Utils keeps its values in its own file, so clearing one
     * leaves the other.
     */
    private static final String PREFS = "GTSDK_LOCALE";
    private static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";

    public static void saveLanguage(Activity activity, String lang) {
        // apply() writes to disk later, but the in-memory value changes at once, so getLanguage
        // sees it straight away.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(SELECTED_LANGUAGE, lang).apply();

        Resources resources = activity.getResources();
        // Edits a copy, so the live configuration is not changed before updateConfiguration hands
        // it over.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(toLocale(lang));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Without a saved language, the device language as an SDK code.
     */
    public static String getLanguage(Activity activity) {
        String lang = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SELECTED_LANGUAGE, null);
        if (lang == null) {
            // The device fallback is not stored, so it follows the device language until
            // saveLanguage runs.
            lang = Utils.convertDisplayLanguage(Locale.getDefault());
        }
        return lang;
    }

    // "zh-tw" becomes zh_TW, "en" stays en.
    private static Locale toLocale(String lang) {
        String[] parts = lang.split("-");
        if (parts.length > 1) {
            // Locale.US keeps upper-casing the same whatever the device locale is.
            return new Locale(parts[0], parts[1].toUpperCase(Locale.US));
        }
        return new Locale(lang);
    }
}
