/*
 * Runs once at process start. It initializes the app-wide globals, assigns the two analytics
 * trackers and records an app_open event through Firebase Analytics. It then configures ezz
 * through its builder, attaching a PushNotificationHandler.
 */
package com.norvotix.base;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.PushNotificationHandler;
import unnamed.aqg;
import unnamed.ejf;
import unnamed.ezz;

public class FELApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        AppGlobal.initialize(this);
        // Analytics.tracker is derived from primaryTracker, so primaryTracker must be assigned
        // first.
        Analytics.primaryTracker = aqg.a(this);
        Analytics.tracker = Analytics.primaryTracker.e();
        Analytics.tracker.a(true);
        Analytics.tracker.a = true;

        Analytics.tracker.b(true);

        // Log the app_open event
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The instance's c flag picks one of two logging paths; both pass a null parameter bundle.
        if (firebaseAnalytics.c) {
            firebaseAnalytics.b.a(null, "app_open", null, false);
        } else {
            ejf logger = firebaseAnalytics.a.d();
            logger.a("app", "app_open", null, false, true, logger.l().a());
        }

        ezz.a builder = ezz.b(this);
        int logLevel = ezz.k.c;
        ezz.c().h = false;
        builder.i = logLevel;
        builder.f = true;
        builder.b = new PushNotificationHandler(getApplicationContext());
        // Every builder field is set before the builder is passed to ezz.a.
        ezz.a(builder);
    }
}
