/*
 * Opens Settings from the drawer, opens the consent dialog tagged "cdlg" and picks its tv_pa
 * option. The test then checks that the dialog is gone and that the choice reached three places:
 * the consent SDK's stored status, the "npa" extra on the ad request built by LayoutUtils, and the
 * ads type held by UserPreferences.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LayoutUtils;
import unnamed.UserPreferences;

/**
 * Settings, ad consent: shown to a user in the EEA (or of unknown place) who bought nothing; the
 * choice is recorded and the ad requests follow it. (Hidden after a purchase: SettingsDifficultyTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsConsentTest {

    @Test
    public void theConsentChoiceIsRecordedAndReadForAds() {
        Scenario run = Scenario.start();
        // Drawer item 3 is the one that leads to Settings, which the wait on the next line depends
        // on.
        run.tapDrawerItem(3);
        SettingsActivity settings = run.waitForScreen(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnSettingsConsent).getVisibility());

        run.tap(R.id.btnSettingsConsent);
        Fragment dialog = settings.getSupportFragmentManager().findFragmentByTag("cdlg");
        dialog.getView().findViewById(R.id.tv_pa).performClick();
        // Lets the dialog's dismissal finish before its tag is looked up again.
        run.host.runUntil(() -> false, 300);
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("cdlg"));

        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(settings).getConsentStatus());
        // The AdMob adapter's network extras carry "npa" set to "1" when ads must not be
        // personalized.
        assertEquals("1", LayoutUtils.getAdRequest().networkExtras.get(AdMobAdapter.class).getString("npa"));
        // A new UserPreferences over the application context reads the choice apart from the
        // Settings screen's own objects.
        assertEquals("npa", new UserPreferences(RuntimeEnvironment.getApplication()).getAdsType());
    }
}
