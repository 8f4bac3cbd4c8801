/*
 * Launches the platform's SMS composer for a scanned SMS code, prefilled with its recipient and
 * message body.
 */
package app.result;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

/** An SMS: writes a message to the number with the code's body. */
public final class SmsResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public SmsResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        // The cast holds because the factory builds this handler only for the SMS parsed type.
        SMSParsedResult sms = (SMSParsedResult) getParsedResult();
        // Only the first recipient is used: for numbers {"123", "456"} the URI is smsto:123.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms.getNumbers()[0]));
        // The sms_body extra is how the composer receives the text to prefill.
        intent.putExtra("sms_body", sms.getBody());
        launch(host, intent);
    }
}
