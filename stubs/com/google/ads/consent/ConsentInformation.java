/*
 * Stand-in for the Google consent SDK's ConsentInformation, as ConsentDialog and SettingsActivity
 * use it. The consent server cannot be reached here, so the user's location stays unknown
 * (isRequestLocationInEeaOrUnknown answers true, as the SDK does before it has heard from its
 * server) and the list of ad providers, which comes from that server, is empty. The status the
 * app sets is kept in the app's preferences and logged.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ConsentInformation {
    private static final String PREFS = "consent_standin";
    private static final String KEY_STATUS = "consent_status";
    private static ConsentInformation instance;

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
        Log.i("ConsentStandIn", "consent status: " + status);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<>();
    }
}
