package app.qrgen;

import android.text.Editable;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TextInputHelper {
    /**
     * Read text from EditText, trim whitespace, and check it is not null, using the given key as the name
     * in the failure message.
     * Returns the trimmed String.
     */
    public static String readTextAndSave(EditText editText, String key) {
        Editable editable = editText.getEditableText();
        String raw = editable.toString();
        CharSequence trimmed = StringsKt.trim(raw);
        String trimmedString = trimmed.toString();
        // Whitespace-only input becomes an empty string, not null, and passes this check.
        Intrinsics.checkNotNullParameter(trimmedString, key);
        return trimmedString;
    }
}
