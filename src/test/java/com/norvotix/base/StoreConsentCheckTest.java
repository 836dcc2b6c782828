package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * A level plan first checks that its level's media can come: not yet downloaded, the test file is
 * fetched from the download server and must start with its marker; only then the purchase flow runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreConsentCheckTest {

    @Test
    public void theTestDownloadDecidesWhetherThePurchaseFlowStarts() throws Exception {
        File folder = Files.createTempDirectory("badcheck").toFile();
        new File(folder, "check_download").mkdirs();
        Files.write(new File(folder, "check_download/test_file.txt").toPath(), "HTML\n".getBytes());
        StandInServer bad = Scenario.server(folder);
        Scenario s = Scenario.start();
        s.tapDrawerItem(2);
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertTrue(s.waitFor(() -> StoreSteps.text(store, R.id.store_second_right_button).equals("$4.99")));

        // a test file without the marker: the check fails, no purchase flow
        s.tap(R.id.store_second_right_button);
        assertEquals(store.getString(R.string.store_check_failed), StoreSteps.dialogMessage(s, store));
        assertTrue(bad.requests.contains("GET /check_download/test_file.txt -> 200"));

        // no connection at all
        bad.stop();
        s.tap(R.id.store_second_right_button);
        assertEquals(store.getString(R.string.connection_missing), StoreSteps.dialogMessage(s, store));
        assertEquals(Collections.emptyList(), StoreSteps.purchaseFlows());

        // the download server's file: the check passes and the intermediate plan's flow starts
        StandInServer good = Scenario.server();
        s.tap(R.id.store_middle_right_button);
        assertEquals(store.getString(R.string.billing_failed), StoreSteps.dialogMessage(s, store));
        assertTrue(good.requests.contains("GET /check_download/test_file.txt -> 200"));
        assertEquals(Arrays.asList("norvotix_words_unlock_intermediate"), StoreSteps.purchaseFlows());
    }
}
