/*
 * A checked exception whose status picks the message. UNAVAILABLE gets a try-again text. Any other
 * code, for example 1, reads "Firebase Installations failed with status 1". The cause is kept when
 * one is given.
 */
package app.installations;

/** A registration or token request that failed; status tells why. */
public final class InstallationException extends Exception {
    /** The stored entry is in error: the app's set-up was refused. */
    public static final int BAD_CONFIG = 1;
    /** The server could not be reached. */
    public static final int UNAVAILABLE = 2;

    public final int status;

    public InstallationException(int status) {
        this(status, null);
    }

    public InstallationException(int status, Throwable cause) {
        super(status == UNAVAILABLE
                ? "Firebase Installations Service is unavailable. Please try again later."
                : "Firebase Installations failed with status " + status, cause);
        this.status = status;
    }
}
