package com.google.firebase.analytics.ktx;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.ktx.Firebase;

/**
 * Stand-in for Firebase Analytics' Kotlin accessor: one analytics instance for the app.
 */
public final class AnalyticsKt {
    private static final FirebaseAnalytics analytics = new FirebaseAnalytics();

    private AnalyticsKt() {
    }

    public static FirebaseAnalytics getAnalytics(Firebase firebase) {
        return analytics;
    }
}
