/*
 * Adds nothing to TextResult and inherits its display and action whole; only the constructor is
 * passed through.
 */
package app.result;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/** Any other parsed type (such as a VIN): shown and searched as text. */
public final class PlainTextResult extends TextResult {
    private static final long serialVersionUID = 1L;

    public PlainTextResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }
}
