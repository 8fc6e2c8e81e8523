/*
 * STAND-IN, not the real library: a plain stand-in for Firebase Analytics (com.google.firebase:firebase-analytics),
 * which no registry reachable here serves, so that the app code calling it (base.QosiApp) compiles and runs.
 * Only the member that code calls is here: getInstance(Context). It records and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
