package app.model;

import kotlin.text.StringsKt;

/** 联接项目 */
public final class UriResult extends ParsedResult {

    public String uri = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(uri).toString();
    }

    @Override
    public String getResultString() {
        String uri = StringsKt.trim(this.uri).toString();
        if (StringsKt.startsWith(uri, "http://", true)
                || StringsKt.startsWith(uri, "https://", true)) {
            return uri;
        }
        return "http://" + uri;
    }
}
