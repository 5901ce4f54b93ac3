/*
 * Exercises the settings screen against a local HTTPS server that records the unregister request
 * the screen sends when it leaves a server that has a session cookie. Each test seeds storage and
 * cookies, opens the activity through open, acts through rows, swipes, the toolbar, the fab or
 * back, and checks storage, the list, cookies, notifications, scheduled jobs and the recorded
 * request. Set-up installs a trusted certificate and clears JobIntentService's cached enqueuers
 * before each test; tear-down stops the server and restores the default socket factory, since both
 * are global to the process.
 */
package com.mivorio.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckedTextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.app.BadgeIntentService;
import com.mivorio.app.ServersAdapter;
import com.mivorio.app.pojo.Server;
import com.mivorio.app.util.ServerStorage;
import com.mivorio.app.util.ServersSwipeCallback;
import com.mivorio.codedev.R;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CookieManager cookies = CookieManager.getInstance();
    /**
     * Saved so tear-down can restore the process-wide default after set-up replaces it.
     */
    private final SSLSocketFactory defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    // The server's unregister endpoint, on loopback over HTTPS.
    private final MockWebServer server = new MockWebServer();
    private String serverUrl;
    private SettingsActivity activity;

    @Before
    public void startServer() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // false serves HTTPS directly instead of behind a CONNECT tunnel.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        // Default HttpsURLConnection connections now trust only this certificate, so the app's
        // requests to the mock server succeed.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        // Port 0 picks a free port, read back on the next line.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        serverUrl = "https://127.0.0.1:" + server.getPort();
        // JobIntentService would keep the job scheduler of an earlier test's application.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
    }

    private void open(String currentUrl, String... urls) {
        // Storage is seeded before the activity is built, so the list it shows at creation
        // includes these servers.
        for (String url : urls) ServerStorage.addServer(new Server(1L, url, new Timestamp(0), "noimage"), context);
        ServerStorage.setCurrentUrl(currentUrl, context);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.activity_settings_rv);
    }

    private CheckedTextView row(int position) {
        // Idling lets the RecyclerView lay out; before that, findViewHolderForAdapterPosition
        // gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return (CheckedTextView) list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void swipe(int position) {
        // Called for its layout side effect, so the holder below exists.
        row(position);
        new ServersSwipeCallback((ServersAdapter) list().getAdapter())
                .onSwiped(list().findViewHolderForAdapterPosition(position), 0);
    }

    // Waits for the unregister request and lets Volley hand the answer to the main looper.
    private RecordedRequest unregistered() throws InterruptedException {
        // Null if no request arrives within ten seconds.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // About one second of real time, 50 rounds of 20 ms, for the reply to reach the main
        // looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    private void assertBadgeReset() {
        // Only checks that the first pending job runs BadgeIntentService, not the count it
        // carries.
        assertEquals(BadgeIntentService.class.getName(), context.getSystemService(JobScheduler.class)
                .getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void listShowsServersWithCurrentCheckedAndBackArrowGoesBack() {
        // Current b.com among a.com and b.com; the list keeps storage order, so b.com is row 1.
        open("https://b.com", "https://a.com", "https://b.com");
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("https://a.com", row(0).getText().toString());
        assertTrue(row(1).isChecked());

        // The toolbar's first child is its navigation button, the back arrow.
        ((ViewGroup) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingRowSwitchesServerAndUnregistersTheOldSession() throws Exception {
        // One queued reply answers the single unregister request.
        server.enqueue(new MockResponse().setBody("{}"));
        cookies.setCookie(serverUrl, "PHPSESSID=old");
        // serverUrl is both current and first in the list, so row 1 is b.com.
        open(serverUrl, serverUrl, "https://b.com");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // A posted notification, which the switch is expected to cancel.
        notifications.notify(1, new Notification());

        row(1).performClick();
        assertEquals("https://b.com", ServerStorage.getCurrentUrl(context));
        // The adapter is redrawn after the tap, so the check mark has moved to row 1.
        assertTrue(row(1).isChecked());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertBadgeReset();
        RecordedRequest request = unregistered();
        assertEquals("/api/onesignal/unregister", request.getPath());
        // The request carries the old server's session cookie.
        assertEquals("PHPSESSID=old", request.getHeader("Cookie"));
        // The body names this device's push user id under player-id.
        assertEquals("{\"player-id\":\"" + OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId()
                + "\"}", request.getBody().readUtf8());
    }

    @Test
    public void swipingRemovesServerAndWipesOnlyItsCookiesOnceUnregistered() throws Exception {
        // A stored URL inside the removed one's, and cookie names containing PHPSESSID.
        String lookalike = serverUrl.substring(0, serverUrl.lastIndexOf('.'));
        server.enqueue(new MockResponse().setBody("{}"));
        cookies.setCookie(serverUrl, "PHPSESSID=removed");
        // Names that only contain PHPSESSID are not the session cookie.
        cookies.setCookie(serverUrl, "XPHPSESSID=other");
        cookies.setCookie(serverUrl, "PHPSESSIDFLAG");
        cookies.setCookie(lookalike, "PHPSESSID=kept");
        cookies.setCookie(lookalike, "A=1");
        // List order is lookalike, serverUrl, c.com, so row 1 is the server under test and the
        // current one is c.com.
        open("https://c.com", lookalike, serverUrl, "https://c.com");

        swipe(1);
        // Gone from storage and the list alike; the current URL is untouched since the removed
        // server was not current.
        assertEquals(2, ServerStorage.getServers(context).size());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("https://c.com", ServerStorage.getCurrentUrl(context));
        // Only the cookie named exactly PHPSESSID goes out as the session.
        assertEquals("PHPSESSID=removed", unregistered().getHeader("Cookie"));
        // After a successful unregister every cookie of the removed URL, the lookalike names
        // included, is gone.
        assertNull(cookies.getCookie(serverUrl));
        assertEquals("PHPSESSID=kept; A=1", cookies.getCookie(lookalike));

        // Removing the current server makes the first remaining one current.
        swipe(1);
        // Row 1 is now c.com, the current server, and removing it schedules a badge reset.
        assertBadgeReset();
        assertEquals(lookalike, ServerStorage.getCurrentUrl(context));
    }

    @Test
    public void withoutSessionNothingIsSentAndFailedUnregisterKeepsCookies() throws Exception {
        // One server, current, with no session cookie.
        open(serverUrl, serverUrl);
        swipe(0);
        // Without a PHPSESSID cookie no unregister request is sent.
        assertEquals(0, server.getRequestCount());
        // Removing the only server leaves the current URL empty.
        assertEquals("", ServerStorage.getCurrentUrl(context));

        server.enqueue(new MockResponse().setResponseCode(500));
        cookies.setCookie(serverUrl, "PHPSESSID=kept");
        // Adds serverUrl back, since the swipe above removed it, and opens a new activity.
        open(serverUrl, serverUrl);
        swipe(0);
        assertNotNull(unregistered());
        // The 500 reply counts as a failure, so the session cookie is kept.
        assertEquals("PHPSESSID=kept", cookies.getCookie(serverUrl));
    }

    @Test
    public void fabOpensServerEntryFromSettings() {
        open("https://a.com", "https://a.com");
        activity.findViewById(R.id.fab).performClick();
        // Lets the debouncing click listener, shared by every screen, take taps again.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerSelectorActivity.class.getName(), started.getComponent().getClassName());
        // The extra tells the entry screen it was opened from settings.
        assertTrue(started.getBooleanExtra(SettingsActivity.KEY_CAME_FROM_SETTINGS, false));
    }

    @Test
    public void backWithoutServerRestartsEntryAndAfterSwitchReloadsMainScreen() {
        // No servers and an empty current URL.
        open("");
        activity.onBackPressed();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerSelectorActivity.class.getName(), started.getComponent().getClassName());
        // Exact equality means these two flags and no others: the entry screen starts a fresh task
        // with nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());

        open("https://a.com", "https://a.com", "https://b.com");
        // Changing the stored URL after the screen opened models a switch made on it.
        ServerStorage.setCurrentUrl("https://b.com", context);
        activity.onBackPressed();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The main screen is told to load the newly current server.
        assertEquals("https://b.com", started.getStringExtra("base_url"));
        assertTrue(activity.isFinishing());
    }
}
