// Stand-in for Firebase Cloud Messaging: getToken registers the installation, then makes one token and keeps it.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

import app.installations.Installations;
import app.task.TaskResult;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final Installations installations;
    private String token;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.installations = Installations.getInstance(app);
    }

    /** Throws IllegalStateException when the default FirebaseApp has not been initialized. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /**
     * The first request waits for the installation's auth token, and fails with its exception.
     * Once made, the token is kept and every later request answers with it.
     */
    public TaskResult<String> getToken() {
        TaskResult<String> task = new TaskResult<>();
        synchronized (this) {
            if (token != null) {
                task.setResult(token);
                return task;
            }
        }
        installations.getToken(false).addCompleteListener(authToken -> {
            if (!authToken.isSuccessful()) {
                task.setException(authToken.getException());
                return;
            }
            String fid;
            synchronized (installations) {
                fid = installations.cachedFid;
            }
            String result;
            synchronized (this) {
                if (token == null) {
                    byte[] bytes = new byte[105];
                    new SecureRandom().nextBytes(bytes);
                    // Made on the device and kept only in memory, so each process makes a new one;
                    // the SDK gets its token from the server and stores it across restarts.
                    token = fid + ":APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                }
                result = token;
            }
            task.setResult(result);
        });
        return task;
    }
}
