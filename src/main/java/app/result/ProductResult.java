/*
 * Searches a product or book code on the web inside the app's WebViewActivity, through
 * ResultHandler.searchInWebView.
 */
package app.result;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;

/** A product code or ISBN: searches it in WebViewActivity. */
public final class ProductResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public ProductResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        ParsedResult parsed = getParsedResult();
        // An ISBN result gives its ISBN. Anything else is cast to a product result and gives its
        // normalized product id, so the parsed result must be one of these two types.
        String code = parsed instanceof ISBNParsedResult
                ? ((ISBNParsedResult) parsed).getISBN()
                : ((ProductParsedResult) parsed).getNormalizedProductID();
        searchInWebView(host, code);
    }
}
