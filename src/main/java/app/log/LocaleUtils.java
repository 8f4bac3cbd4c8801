/*
 * Switches the app's resources to a given locale, doing nothing when the current language and
 * country already match. A null-safe character comparison decides that match.
 */
package app.log;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {
    /**
     * Identical references, including two nulls, give true; one null or differing lengths give
     * false. Two Strings use equals, and other sequences are compared character by character, so
     * "en" against a StringBuilder holding "en" is true.
     */
    public static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        int length;
        if (a != null && b != null && (length = a.length()) == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }

    public static void setAppLocale(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        final Locale oldLocale = configuration.locale;
        // 比较Locale的language和country来做优化
        if (contentEquals(oldLocale.getLanguage(), locale.getLanguage())
                && contentEquals(oldLocale.getCountry(), locale.getCountry())) {
            return;
        }

        final DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.setLocale(locale);
        // The context returned here is not kept; the change takes effect through
        // updateConfiguration on this same Resources object.
        context.createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, metrics);
    }
}
