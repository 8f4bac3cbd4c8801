/*
 * Caches one wrapper per SharedPreferences file name in a static map, creating it on first request
 * under a class lock. A null or blank name resolves to the package name plus "_preferences", and
 * getDefaultInstance reaches that file by passing an empty name. The flag helper reads from the
 * default file, and writes go through apply.
 */
package app.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.master.scanner.ScannerApplication;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ApplySharedPref")
public final class PreferenceHelper {
    public SharedPreferences preferences;

    public static final Map<String, PreferenceHelper> instances = new HashMap<>();

    /**
     * The mode only matters when the wrapper is first created; a later call with another mode gets
     * the cached wrapper unchanged.
     */
    public static PreferenceHelper getInstance(String name, int mode) {
        // A null or whitespace-only name selects the default preferences file
        boolean blank = true;
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                if (!Character.isWhitespace(name.charAt(i))) {
                    blank = false;
                    break;
                }
            }
        }
        if (blank) {
            // For example a package "com.example" gives the file name "com.example_preferences".
            name = ScannerApplication.Companion.getInstance().getPackageName() + "_preferences";
        }
        PreferenceHelper instance = instances.get(name);
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                // Checked again inside the lock so that two callers missing the cache at once do
                // not both create and store a wrapper.
                instance = instances.get(name);
                if (instance == null) {
                    instance = new PreferenceHelper(name, mode);
                    instances.put(name, instance);
                }
            }
        }
        return instance;
    }

    public PreferenceHelper(String name, int mode) {
        preferences = AppContextHolder.get().getSharedPreferences(name, mode);
    }

    public static PreferenceHelper getDefaultInstance() {
        return getInstance("", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public final static String PREFERENCES_FIRST_OPEN = "preferences_first_open";

    public static boolean isFirstOpen() {
        // The default of true is returned when the key has never been written, as on a fresh
        // install.
        return PreferenceHelper.getDefaultInstance().preferences.getBoolean(PREFERENCES_FIRST_OPEN, true);
    }

    public void putBoolean(String key, boolean value) {
        // The write is queued with apply, so a read on the same object sees the value at once
        // while the disk write happens later.
        preferences.edit().putBoolean(key, value).apply();
    }
}
