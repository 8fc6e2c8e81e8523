/*
 * STAND-IN, not the real library: a plain stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics),
 * which no registry reachable here serves, so that the SDK code calling it (melnenix QSMonitoringLog) compiles and runs.
 * Only the members that code calls are here. Nothing is sent anywhere: the custom keys are kept in memory, as the
 * real library keeps them until a crash report is made.
 */
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> customKeys = new ConcurrentHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
