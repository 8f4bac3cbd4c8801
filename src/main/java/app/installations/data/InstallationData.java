/*
 * An immutable value holding the installation record: every field is final, and each with* method
 * returns a new object, so an entry once read never changes under its holder. The predicates look
 * only at registrationStatus and fid. Installations moves an entry between statuses through the
 * with* methods, and InstallationState builds entries directly with the constructor.
 */
package app.installations.data;

/** The fields of an installation entry; the with* methods give changed copies. */
public final class InstallationData extends InstallationEntry {
    public final String fid;
    public final InstallationState.RegistrationStatus registrationStatus;
    public final String authToken;
    public final String refreshToken;
    /**
     * The number of seconds the auth token lasts, counted from tokenCreationEpochSecs; 0 when
     * there is no token.
     */
    public final long expiresInSecs;
    public final long tokenCreationEpochSecs;
    public final String fisError;

    public InstallationData(String fid, InstallationState.RegistrationStatus registrationStatus, String authToken,
                            String refreshToken, long expiresInSecs, long tokenCreationEpochSecs, String fisError) {
        this.fid = fid;
        this.registrationStatus = registrationStatus;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expiresInSecs = expiresInSecs;
        this.tokenCreationEpochSecs = tokenCreationEpochSecs;
        this.fisError = fisError;
    }

    @Override
    public boolean isError() {
        return registrationStatus == InstallationState.RegistrationStatus.REGISTER_ERROR;
    }

    @Override
    public boolean hasFid() {
        return fid != null;
    }

    @Override
    public boolean isFidRejected() {
        // NOT_GENERATED covers both an id never made and a rejected one. After withFidRejected the
        // old fid is still set, so hasFid stays true.
        return registrationStatus == InstallationState.RegistrationStatus.NOT_GENERATED;
    }

    public boolean isRegistered() {
        return registrationStatus == InstallationState.RegistrationStatus.REGISTERED;
    }

    public InstallationData withUnregisteredFid(String newFid) {
        // Drops every token and any error, because a new id starts with nothing registered.
        return new InstallationData(newFid, InstallationState.RegistrationStatus.UNREGISTERED, null, null, 0, 0, null);
    }

    public InstallationData withRegistered(String newFid, String newRefreshToken, String newAuthToken, long expiresIn, long nowSecs) {
        // Takes the server's fid, which replaces the current one.
        return new InstallationData(newFid, InstallationState.RegistrationStatus.REGISTERED, newAuthToken, newRefreshToken, expiresIn, nowSecs, null);
    }

    public InstallationData withAuthToken(String newAuthToken, long expiresIn, long nowSecs) {
        return new InstallationData(fid, registrationStatus, newAuthToken, refreshToken, expiresIn, nowSecs, null);
    }

    public InstallationData withClearedAuthToken() {
        // Keeps the refresh token, so refreshAuthToken can still send it.
        return new InstallationData(fid, registrationStatus, null, refreshToken, 0, 0, null);
    }

    public InstallationData withError(String message) {
        // Drops both tokens but keeps the fid. The message goes into fisError, which the store
        // writes out.
        return new InstallationData(fid, InstallationState.RegistrationStatus.REGISTER_ERROR, null, null, 0, 0, message);
    }

    public InstallationData withFidRejected() {
        // Keeps the old fid only as a value; once this entry is stored and read back,
        // runRegistration replaces it.
        return new InstallationData(fid, InstallationState.RegistrationStatus.NOT_GENERATED, null, null, 0, 0, null);
    }
}
