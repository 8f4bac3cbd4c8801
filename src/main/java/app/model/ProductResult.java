/*
 * Wraps one product id string and returns it trimmed, as both the display text and the result
 * string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 商品 */
public final class ProductResult extends ParsedResult {

    public String productId = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(productId).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(productId).toString();
    }
}
