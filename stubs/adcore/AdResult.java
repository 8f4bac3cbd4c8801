// Stand-in for the Google Mobile Ads SDK's AdError: a code, a message and the domain that set them.
package adcore;

public final class AdResult {
    public final int code;
    public final String message;
    public final String domain;

    public AdResult(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
