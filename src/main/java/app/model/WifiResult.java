/*
 * Holds the network name, security type, password and hidden flag of a Wi-Fi entry, with hidden
 * defaulting to true. The display text lists them line by line, and the result string writes the
 * WIFI: format.
 */
package app.model;

import kotlin.text.StringsKt;

/** WiFi 信息 */
public final class WifiResult extends ParsedResult {

    public String ssid = "";

    public String networkType = "";

    public String password = "";

    public boolean hidden = true;

    /**
     * networkType and hidden are appended without trimming, and the flag prints as "true" or
     * "false".
     */
    @Override
    public String getDisplayResult() {
        StringBuilder sb = new StringBuilder();
        ResultUtil.appendLine(ssid, sb, '\n');
        sb.append(networkType);
        sb.append('\n');
        ResultUtil.appendLine(password, sb, '\n');
        sb.append(hidden);
        return sb.toString();
    }

    /**
     * For example, ssid " Home ", type "WPA", password "pw" and the default flag give
     * "WIFI:S:Home;T:WPA;P:pw;H:true;".
     */
    @Override
    public String getResultString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WIFI:S:");
        sb.append(StringsKt.trim(ssid).toString());
        sb.append(";T:");
        sb.append(networkType);
        sb.append(";P:");
        sb.append(StringsKt.trim(password).toString());
        sb.append(";H:");
        sb.append(hidden);
        sb.append(';');
        return sb.toString();
    }
}
