package com.norvotix.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cloud save of the older format (1.0: games and words only) loads and merges too.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoadOldFormatTest {

    @Test
    public void aSaveOfTheOlderFormatRestoresTheProgress() {
        CloudLoadTest.putSnapshot("{\"version\":\"1.0\",\"games\":[[17,1000,0,0,0,0,0,0]],\"words\":" + CloudLoadTest.WORDS + "}");
        CloudLoadTest.signInFresh();
    }
}
