/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics, with the fields FELApplication reads: the flag
 * c picks one of two event paths, b (the direct event logger) or a.d() (the internal logger ejf).
 * Nothing is sent: both paths log the event and keep it in memory (events), so a run or a test can
 * show it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ejf;

public final class FirebaseAnalytics {
    static final String TAG = "FirebaseStandIn";

    /** Every event logged through either path, as "origin/name params". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseAnalytics instance;

    /** Holds the internal logger (second path). */
    public final Measurement a;
    /** The direct event logger (first path). */
    public final EventLogger b;
    /** True: events go through b; false: through a.d(). */
    public final boolean c;

    private FirebaseAnalytics() {
        a = new Measurement();
        b = new EventLogger();
        c = false;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records one event; used by both paths. */
    public static void record(String origin, String name, Bundle params) {
        String entry = (origin == null ? "app" : origin) + "/" + name + (params == null ? "" : " " + params);
        events.add(entry);
        Log.i(TAG, "event: " + entry);
    }

    public static final class EventLogger {
        EventLogger() {
        }

        /** Logs an event: origin (null for the app), name, parameters, whether it is internal. */
        public void a(String origin, String name, Bundle params, boolean internal) {
            record(origin, name, params);
        }
    }

    public static final class Measurement {
        private final ejf logger = new ejf();

        Measurement() {
        }

        /** The internal event logger. */
        public ejf d() {
            return logger;
        }
    }
}
