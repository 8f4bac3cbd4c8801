package app.qrgen;

import android.widget.EditText;

import app.log.AppCache;

public final class ClearTextHelper {
    /**
     * Clear the EditText and store the given value into AppCache under the given key.
     * Returns the Object returned by AppCache's put method.
     */
    public static Object clearTextAndSave(EditText editText, String key, Object value) {
        // Clear the text
        editText.getText().clear();
        // Save into AppCache and return whatever put returns
        AppCache instance = AppCache.getInstance();
        return instance.put(key, value);
    }
}
