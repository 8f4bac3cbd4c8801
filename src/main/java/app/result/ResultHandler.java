/*
 * Base of the per-type result handlers: each subclass casts the parsed result to its zxing type
 * and builds an intent. The static helpers here copy, share, open the in-app web view and start
 * activities, turning a missing target app into a toast. Serialization writes only rawText and
 * format, and readObject rebuilds the parsed result from them, so a subclass that holds more, like
 * ContactResult, must write it itself.
 */
package app.result;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.master.scanner.activity.WebViewActivity;
import com.tiny.rock.scanner.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * The ui work for one scanned code: its display text and the action for its type. Handlers are
 * stored Java-serialized in the history, mark and myqr tables. zxing's parsed results are not
 * Serializable and a fragment must not be written, so both are transient: the raw text and format
 * are stored and parsed again when a handler is read back.
 */
public abstract class ResultHandler implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Prefix of the web search address; searchInWebView appends the url-encoded query.
     */
    static final String SEARCH_URL = "https://www.google.com/search?q=";

    /** The fragment that made this handler; null once read back from the database. */
    public transient Fragment fragment;
    private transient ParsedResult parsedResult;
    /**
     * Stored in place of the parsed result, together with the format below.
     */
    private final String rawText;
    private final BarcodeFormat format;

    protected ResultHandler(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        this.fragment = fragment;
        this.parsedResult = parsedResult;
        // A null raw result leaves both stored fields null, which readObject treats as nothing to
        // parse.
        this.rawText = rawResult == null ? null : rawResult.getText();
        this.format = rawResult == null ? null : rawResult.getBarcodeFormat();
    }

    public ParsedResult getParsedResult() {
        return parsedResult;
    }

    void setParsedResult(ParsedResult parsedResult) {
        this.parsedResult = parsedResult;
    }

    /** The parsed content as shown to the user, without carriage returns. */
    public CharSequence getDisplayContents() {
        // Carriage returns are dropped so CRLF text shows single line breaks; for example, a\r\nb
        // becomes a\nb.
        return parsedResult.getDisplayResult().replace("\r", "");
    }

    public CharSequence getDisplayText() {
        return getDisplayContents();
    }

    /** Secure contents are never written to history. */
    public boolean areContentsSecure() {
        return false;
    }

    /** The type's own action (open, dial, write, add ...), run from the host fragment. */
    public abstract void handleAction(Fragment host);

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void share(Fragment host, CharSequence text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Wrapped in a chooser so the user always picks the target app; a device with no text
        // receiver gets the no-app toast from launch.
        launch(host, Intent.createChooser(intent, "share"));
    }

    static void openInWebView(Fragment host, String url) {
        Intent intent = new Intent(host.requireContext(), WebViewActivity.class);
        intent.putExtra("intent_key_url", url);
        launch(host, intent);
    }

    static void searchInWebView(Fragment host, String query) {
        // The query is encoded before it is appended; for example, "a b" becomes a%20b.
        openInWebView(host, SEARCH_URL + Uri.encode(query));
    }

    static void launch(Fragment host, Intent intent) {
        // Every action goes through here, so a missing target app shows a toast instead of
        // throwing; requireContext needs the host still attached.
        try {
            host.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(host.requireContext(), R.string.scan_result_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Handlers with no raw text, such as a contact built from a card, keep a null parsed
        // result here, and their subclass restores it. Points and bytes are not stored, so the
        // parsed Result carries only text and format.
        if (rawText != null) {
            parsedResult = ResultParser.parseResult(new Result(rawText, null, null, format));
        }
    }
}
