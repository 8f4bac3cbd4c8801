// Stand-in for the Firebase Installations server and its client: an in-process server that issues
// installation ids, refresh tokens and auth tokens; it answers only while the device reports a network.
package com.google.firebase.installations.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseInstallationServiceClient {

    public enum ResponseCode { OK, BAD_CONFIG, AUTH_ERROR }

    public static final class InstallationResponse {
        public final ResponseCode code;
        public final String fid;
        public final String refreshToken;
        public final String authToken;
        public final long expiresInSecs;

        InstallationResponse(ResponseCode code, String fid, String refreshToken, String authToken, long expiresInSecs) {
            this.code = code;
            this.fid = fid;
            this.refreshToken = refreshToken;
            this.authToken = authToken;
            this.expiresInSecs = expiresInSecs;
        }
    }

    /** Auth tokens live seven days, as the service's do. */
    public static final long TOKEN_LIFETIME_SECS = 7 * 24 * 60 * 60;

    /** The server's side: registered fid -> its refresh token. Shared by every client. */
    private static final Map<String, String> REGISTERED = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;

    public FirebaseInstallationServiceClient(Context context) {
        this.context = context;
    }

    /** Registers fid; a missing or malformed fid is replaced by one the server issues. */
    public InstallationResponse createFirebaseInstallation(String fid) throws IOException {
        checkReachable();
        String issued = fid != null && fid.matches("[c-f][A-Za-z0-9_-]{21}") ? fid : newFid();
        String refreshToken = randomToken(32);
        // Registrations live only in this process's memory, shared by all clients, and are gone
        // when it ends; the service keeps them on its servers.
        synchronized (REGISTERED) {
            REGISTERED.put(issued, refreshToken);
        }
        return new InstallationResponse(ResponseCode.OK, issued, refreshToken, randomToken(48), TOKEN_LIFETIME_SECS);
    }

    /** A new auth token for a registered fid; an unknown fid or refresh token gets AUTH_ERROR. */
    public InstallationResponse generateAuthToken(String fid, String refreshToken) throws IOException {
        checkReachable();
        String known;
        synchronized (REGISTERED) {
            known = REGISTERED.get(fid);
        }
        if (known == null || !known.equals(refreshToken)) {
            return new InstallationResponse(ResponseCode.AUTH_ERROR, fid, null, null, 0);
        }
        return new InstallationResponse(ResponseCode.OK, fid, refreshToken, randomToken(48), TOKEN_LIFETIME_SECS);
    }

    private void checkReachable() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the reported connection state decides; the SDK's client sends an HTTPS request and
        // fails when that request does.
        if (network == null || !network.isConnected()) {
            throw new IOException("Firebase Installations Service is unavailable: no network");
        }
    }

    /** 22 url-safe characters whose first four bits are 0111, as installation ids are. */
    private static String newFid() {
        byte[] bytes = new byte[17];
        RANDOM.nextBytes(bytes);
        bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
    }

    private static String randomToken(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
