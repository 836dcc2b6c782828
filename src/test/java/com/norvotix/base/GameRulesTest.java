/*
 * Checks that the banner's ad request carries the npa extra until a consent is stored, and no
 * extras once it is.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdRequest;
import unnamed.AppGlobal;
import unnamed.LayoutUtils;

/** The rules the game screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /** The banner's request: non-personalised until the consent dialog records a choice. */
    @Test
    public void theBannerAsksForNonPersonalisedAdsUntilConsentIsGiven() {
        AdRequest request = LayoutUtils.getAdRequest();
        assertNotNull(request);
        // The AdMob adapter's extras bundle holds npa set to "1" while no consent is recorded.
        assertEquals("1", request.networkExtras.get(AdMobAdapter.class).getString("npa"));

        AppGlobal.getInstance().preferences.setAdConsent("pa");
        // With consent stored as pa, a fresh request carries no network extras at all.
        assertTrue(LayoutUtils.getAdRequest().networkExtras.isEmpty());
    }
}
