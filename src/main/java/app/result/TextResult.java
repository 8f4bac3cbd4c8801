/*
 * Hands scanned free text to whatever app answers the web-search intent, with the text as the
 * query.
 */
package app.result;

import android.app.SearchManager;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/** Plain text: searches the web for it. */
public class TextResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public TextResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // ACTION_WEB_SEARCH reads its search terms from the SearchManager.QUERY extra.
        intent.putExtra(SearchManager.QUERY, getDisplayContents().toString());
        launch(host, intent);
    }
}
