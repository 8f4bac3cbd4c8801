/*
 * Opens the dialer with the parsed number filled in; ACTION_DIAL only fills the number, so the
 * user still starts the call. A device with no dialer gets the no-app toast from launch.
 */
package app.result;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/** A phone number: opens the dialer with it. */
public final class PhoneResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public PhoneResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        String number = ((TelParsedResult) getParsedResult()).getNumber();
        launch(host, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
