// Stand-in for Firebase Analytics: logEvent keeps each event in this process and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<Event> events = new ArrayList<>();

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** One instance per process; a new Application object starts a new one. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseAnalytics(applicationContext);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Any name is kept at once; the SDK drops events whose names break its rules and
            // uploads the rest in the background.
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
        Log.d("FA", "Logging event: " + name + " " + params);
    }

    /** The events logged so far, oldest first. */
    public List<Event> getLoggedEvents() {
        // No such method in the SDK.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
