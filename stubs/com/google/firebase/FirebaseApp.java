// Stand-in for the Firebase core SDK's FirebaseApp: holds the default app of this process, nothing more.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the default app, made on the first call. A new Application object is a new process,
     * so it gets a new app.
     */
    public static FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            // A new application context replaces the default app here; the SDK keeps an existing
            // default app, and returns null when no options are found.
            if (defaultApp == null || defaultApp.applicationContext != applicationContext) {
                defaultApp = new FirebaseApp(applicationContext);
            }
            return defaultApp;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
