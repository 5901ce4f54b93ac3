/*
 * Checks ServerStorage against the application's real preferences, which Robolectric starts empty
 * for every test.
 */
package com.mivorio.app.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.mivorio.app.pojo.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;

@RunWith(RobolectricTestRunner.class)
public class ServerStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void add(String url) {
        ServerStorage.addServer(new Server(1L, url, new Timestamp(0), "noimage"), context);
    }

    private String urls() {
        StringBuilder urls = new StringBuilder();
        // Each URL is followed by a space, so an empty list gives an empty string.
        for (Server server : ServerStorage.getServers(context)) urls.append(server.getUrl()).append(' ');
        return urls.toString();
    }

    @Test
    public void serversAreKeyedByUrlInTheOrderAdded() {
        add("https://a.com");
        add("https://b.com");
        // A repeated URL is ignored and the first keeps its position.
        add("https://a.com");
        assertEquals("https://a.com https://b.com ", urls());

        // Different id, timestamp and image but the same URL: removal matches by URL alone.
        ServerStorage.removeServer(new Server(2L, "https://a.com", new Timestamp(1), "other"), context);
        assertEquals("https://b.com ", urls());
    }

    @Test
    public void currentUrlIsEmptyUntilSetAndValidUrlsAreWebUrls() {
        // With nothing stored the current URL is an empty string, not null.
        assertEquals("", ServerStorage.getCurrentUrl(context));
        assertTrue(ServerStorage.isValidUrl("https://example.com"));
        assertFalse(ServerStorage.isValidUrl("not a url"));
        assertFalse(ServerStorage.isValidUrl(""));
        assertFalse(ServerStorage.isValidUrl(null));
    }
}
