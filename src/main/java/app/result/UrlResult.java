/*
 * Opens a scanned link: handleAction pulls the URI string out of the parsed result and passes it,
 * with the host fragment, to openInWebView.
 */
package app.result;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/** A link: opens it in WebViewActivity. */
public final class UrlResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public UrlResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        // The cast holds because the factory creates this handler only for the URI parsed type.
        openInWebView(host, ((URIParsedResult) getParsedResult()).getURI());
    }
}
