package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Analytics, whose SDK the registries don't serve: it keeps the events that
 * the app logs, name and parameters, and writes each to the log.
 */
public final class FirebaseAnalytics {
    public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();

    /**
     * Events are kept here and logged, never sent to Firebase.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
        Log.i("FirebaseAnalytics", "event " + name + ": " + params);
    }
}
