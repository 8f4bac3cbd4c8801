/*
 * Turns a raw zxing decode into the handler object that later acts on it. createResultHandler runs
 * ResultParser over the Result and switches on the ParsedResultType it reports. It then builds one
 * ResultHandler subclass, passing each the same three values: the fragment, the parsed result and
 * the raw result. Callers get back the base type and need not know which subclass was chosen.
 */
package app.result;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Makes the result handler for a decoded code: zxing's ResultParser parses the text and the
 * parsed type picks the handler.
 */
public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
    }

    public static ResultHandler createResultHandler(Fragment fragment, Result rawResult) {
        ParsedResult parsed = ResultParser.parseResult(rawResult);
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                return new ContactResult(fragment, parsed, rawResult);
            case EMAIL_ADDRESS:
                return new EmailResult(fragment, parsed, rawResult);
            case WIFI:
                return new WifiResult(fragment, parsed, rawResult);
            case GEO:
                return new LocationResult(fragment, parsed, rawResult);
            case TEL:
                return new PhoneResult(fragment, parsed, rawResult);
            case SMS:
                return new SmsResult(fragment, parsed, rawResult);
            case CALENDAR:
                return new CalendarResult(fragment, parsed, rawResult);
            case PRODUCT:
            case ISBN:
                return new ProductResult(fragment, parsed, rawResult);
            case URI:
                return new UrlResult(fragment, parsed, rawResult);
            case TEXT:
                return new TextResult(fragment, parsed, rawResult);
            // Any type not listed above, such as VIN, falls through to PlainTextResult, so every
            // path returns a new handler and the method never returns null.
            default:
                return new PlainTextResult(fragment, parsed, rawResult);
        }
    }
}
