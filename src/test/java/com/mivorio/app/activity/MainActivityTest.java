/*
 * Checks which URL the main web view loads, with and without a base_url extra, and that the
 * settings menu item launches the settings screen.
 */
package com.mivorio.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mivorio.app.util.ServerStorage;
import com.mivorio.codedev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String loadedUrl(Activity activity) {
        // Reads Robolectric's record of the last URL passed to loadUrl; no page is fetched.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void loadsBaseUrlElseCurrentUrlAndMenuOpensSettings() {
        ServerStorage.setCurrentUrl("https://current.com", RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("base_url", "https://base.com");
        // The intent's base_url wins even though a current URL is stored.
        assertEquals("https://base.com", loadedUrl(Robolectric.buildActivity(MainActivity.class, intent).setup().get()));

        // Preferences last for the whole test, so this activity, started without the extra, falls
        // back to the stored URL.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://current.com", loadedUrl(activity));
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
