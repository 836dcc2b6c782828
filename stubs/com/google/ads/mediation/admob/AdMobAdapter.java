/*
 * Stand-in for the AdMob mediation adapter class; LayoutUtils uses it only as the key under which
 * the "npa" extras are added to an ad request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
