/*
 * Drives the server entry screen by typing an address, setting the checkbox and tapping continue,
 * then inspects the toast, storage, the started intent and the cookie jar. Robolectric gives each
 * test empty preferences, so the first entry in a test starts with no servers stored.
 */
package com.mivorio.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivorio.app.pojo.Server;
import com.mivorio.app.util.ServerStorage;
import com.mivorio.codedev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;

@RunWith(RobolectricTestRunner.class)
public class ServerSelectorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity enter(String address, boolean activeDirectory) {
        // A fresh activity per entry, so each call starts from an empty form.
        Activity activity = Robolectric.buildActivity(ServerSelectorActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext)).setText(address);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(activeDirectory);
        activity.findViewById(R.id.button_continue).performClick();
        // Lets the debouncing click listener take taps again.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void invalidAddressShowsToastAndValidOneIsStoredAndOpensMainScreen() {
        enter("not a url", false);
        // A rejected address raises this toast and stores nothing.
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertTrue(ServerStorage.getServers(context).isEmpty());

        Activity activity = enter("Example.com/", true);

        assertEquals("https://example.com", ServerStorage.getServers(context).get(0).getUrl());
        assertEquals("https://example.com", ServerStorage.getCurrentUrl(context));
        // Read straight from the preference file and key that ServerStorage uses, since it has no
        // getter for the Active Directory URL.
        assertEquals("https://example.com", context.getSharedPreferences("servers", Context.MODE_PRIVATE)
                .getString("active_directory_url", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The main screen gets the new URL as base_url, which MainActivity prefers over storage.
        assertEquals("https://example.com", started.getStringExtra("base_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingKeepsOnlyTheStoredServersCookies() {
        for (String url : new String[] {"https://kept.com", "https://nocookie.com"}) {
            // Only the URLs matter here; storage drops the id, timestamp and image.
            ServerStorage.addServer(new Server(1L, url, new Timestamp(0), "noimage"), context);
        }
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://kept.com", "PHPSESSID=kept");
        cookies.setCookie("https://kept.com", "A=1");
        cookies.setCookie("https://other.com", "PHPSESSID=other");

        // Setup alone, with nothing typed, is enough to prune the cookies.
        Robolectric.buildActivity(ServerSelectorActivity.class).setup();
        // Both cookies of a stored server stay, in the order they were set, while other.com, never
        // stored, loses its cookie.
        assertEquals("PHPSESSID=kept; A=1", cookies.getCookie("https://kept.com"));
        assertNull(cookies.getCookie("https://other.com"));
    }
}
