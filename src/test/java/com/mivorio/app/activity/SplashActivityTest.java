/*
 * Checks where launch lands: the server entry screen on a fresh install, the main screen once a
 * current URL is stored. Both runs go through Start.route in one test, so storage carries over
 * from the first.
 */
package com.mivorio.app.activity;

import static org.junit.Assert.assertTrue;

import com.mivorio.app.Start;
import com.mivorio.app.util.ServerStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallOpensServerEntryAndStoredServerOpensMainScreen() throws Exception {
        assertTrue(Start.route() instanceof ServerSelectorActivity);

        ServerStorage.setCurrentUrl("https://example.com", RuntimeEnvironment.getApplication());
        assertTrue(Start.route() instanceof MainActivity);
    }
}
