/*
 * Reads and writes the installation record as seven keys in one private preferences file named
 * after the app. read fills absent keys with null or 0, and the status with NOT_GENERATED. write
 * stores every field in one edit; a null string removes its key, and read then gives it back as
 * null.
 */
package app.installations.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The store of the installation entry, kept in the app's preferences. */
public final class InstallationState {

    /**
     * Stored by ordinal, so only appending new constants keeps saved entries meaning the same.
     * Reordering the constants or inserting one before an existing constant changes what old
     * entries read as.
     */
    public enum RegistrationStatus { NOT_GENERATED, UNREGISTERED, REGISTERED, REGISTER_ERROR }

    private final SharedPreferences prefs;

    public InstallationState(Context context, String appName) {
        this.prefs = context.getSharedPreferences("PersistedInstallation." + appName, Context.MODE_PRIVATE);
    }

    /** An empty store reads as NOT_GENERATED with no id. */
    public InstallationData read() {
        // An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        return new InstallationData(
                prefs.getString("Fid", null),
                RegistrationStatus.values()[prefs.getInt("Status", RegistrationStatus.NOT_GENERATED.ordinal())],
                prefs.getString("AuthToken", null),
                prefs.getString("RefreshToken", null),
                prefs.getLong("ExpiresInSecs", 0),
                prefs.getLong("TokenCreationEpochInSecs", 0),
                prefs.getString("FisError", null));
    }

    public void write(InstallationEntry entry) {
        InstallationData data = (InstallationData) entry;
        // commit writes synchronously, so the entry is on disk when write returns. runRegistration
        // writes this way before it releases its file lock.
        prefs.edit()
                .putString("Fid", data.fid)
                .putInt("Status", data.registrationStatus.ordinal())
                .putString("AuthToken", data.authToken)
                .putString("RefreshToken", data.refreshToken)
                .putLong("ExpiresInSecs", data.expiresInSecs)
                .putLong("TokenCreationEpochInSecs", data.tokenCreationEpochSecs)
                .putString("FisError", data.fisError)
                .commit();
    }
}
