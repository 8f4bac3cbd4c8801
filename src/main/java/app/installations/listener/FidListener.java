/*
 * Has default methods only, so an empty anonymous implementation, such as the one Installations
 * uses, gets the id-change no-op and the one-hour renewal rule.
 */
package app.installations.listener;

import app.installations.data.InstallationData;
import app.installations.data.InstallationEntry;

/** Hears of installation id changes, and decides when a registered entry's token is renewed. */
public interface FidListener {

    default void onFidChanged(String fid) {
    }

    /** A registered entry is renewed when it has no auth token or it expires within the hour. */
    default boolean isAuthTokenExpired(InstallationEntry entry) {
        InstallationData data = (InstallationData) entry;
        if (data.authToken == null) {
            return true;
        }
        long nowSecs = System.currentTimeMillis() / 1000;
        // Example: a token created at 1000 that lasts 7200 seconds ends at 8200, so it counts as
        // expired once now passes 4600, an hour before it ends.
        return data.tokenCreationEpochSecs + data.expiresInSecs < nowSecs + 60 * 60;
    }
}
