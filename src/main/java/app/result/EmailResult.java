/*
 * Opens a mail composer addressed to the parsed recipients, with the code's subject and body as
 * extras; the recipients go both into the mailto uri and into EXTRA_EMAIL.
 */
package app.result;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

/** An e-mail address: writes a mail to it with the code's subject and body. */
public final class EmailResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public EmailResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        EmailAddressParsedResult email = (EmailAddressParsedResult) getParsedResult();
        String[] tos = email.getTos();
        // Recipients are joined with commas, so tos {x, y} gives the uri mailto:x,y. With no
        // recipients the uri is just mailto: and EXTRA_EMAIL is null.
        String to = tos == null ? "" : TextUtils.join(",", tos);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
        launch(host, intent);
    }
}
