package app.db;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

import app.result.MarkHelper;
import app.result.ResultHandler;

/** The result handler factory (app.result.MarkHelper) under the name the generate screen uses. */
public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
    }

    public static ResultHandler create(Fragment fragment, Result rawResult) {
        return MarkHelper.createResultHandler(fragment, rawResult);
    }
}
