/*
 * Shows the stored servers in a list and handles the adapter's select, add and remove callbacks,
 * keeping ServerStorage's current URL, the adapter's current URL and the WebView cookie store in
 * step. Switching away from or removing the current server clears its stored data, cancels all
 * notifications and sets the badge to zero. Leaving a server also posts the push player id to that
 * server's unregister endpoint, using the PHPSESSID cookie the WebView holds for it. On back, the
 * URL read at creation is compared with the stored one to choose where to go.
 */
package com.mivorio.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.mivorio.app.BadgeIntentService;
import com.mivorio.app.ServersAdapter;
import com.mivorio.app.pojo.Server;
import com.mivorio.app.util.DisplayHelper;
import com.mivorio.app.util.ServerStorage;
import com.mivorio.app.util.ServersSwipeCallback;
import com.mivorio.codedev.R;
import com.onesignal.OneSignal;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements ServersAdapter.ServerActionListener {

    static { AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); }
    @BindView(R.id.activity_settings_rv) RecyclerView recyclerView;

    private ServersAdapter adapter;
    private List<Server> servers = new ArrayList<>();

    /**
     * Holds the current URL as it was at creation. The callbacks change storage and the adapter
     * but not this field, so onBackPressed can tell whether the server was switched.
     */
    private String currentUrl = "";

    @OnClick(R.id.fab)
    public void onFabClicked() {
        Intent i = new Intent(this, ServerSelectorActivity.class);
        // Tells ServerSelectorActivity that it was opened from here.
        i.putExtra(KEY_CAME_FROM_SETTINGS, true);
        startActivity(i);
    }

    public static final String KEY_CAME_FROM_SETTINGS = "KEY_CAME_FROM_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View view) { onBackPressed(); }
            });

        currentUrl = ServerStorage.getCurrentUrl(getApplicationContext());

        adapter = new ServersAdapter(getApplicationContext(), this, servers, currentUrl, DisplayHelper.measure(this));
        adapter.setServerActionListener(this);

        recyclerView.setAdapter(adapter);

        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(new ServersSwipeCallback(adapter));
        swipeToDismissTouchHelper.attachToRecyclerView(recyclerView);

        Server s = new Server(1L, "serverUrl",new Timestamp(Calendar.getInstance().getTimeInMillis()),"imageUrl");
        servers.add(s);

        servers.clear();
        // Fills the list given to the adapter from storage, then redraws.
        servers.addAll(ServerStorage.getServers(this.getApplicationContext()));
        adapter.notifyDataSetChanged();

        CookieSyncManager.createInstance(this);
    }



    /**
     * The unregister request is sent only when the WebView has cookies for url and a non-empty
     * PHPSESSID among them; otherwise nothing happens, and no cookies are dropped even when remove
     * is set. The remove flag is passed on, so only a successful unregister can lead to cookie
     * removal.
     */
    private void clearServerSession(final String url, boolean remove) {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();

        if(manager.getCookie(url) != null) {
            String phpsessid = getCookieValue(url,"PHPSESSID");
            if(phpsessid != null &&phpsessid.length() > 0 ) {
                unregisterPlayer(url, phpsessid, remove);
            }
        }
    }
    /**
     * Keeps the cookies of every stored server except the one whose URL is base, then wipes the
     * rest.
     */
    private void removeCookiesExcept(final String base) {
        CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        final Map<String, String> cookies = new HashMap<>();

        for(Server s: ServerStorage.getServers(getApplicationContext())) {
            final String key = s.getUrl();
            // The skipped URL is left out of the snapshot, so the wipe removes its cookies and the
            // restore does not bring them back. The same holds for cookies of any URL that is not
            // a stored server.
            if(base.equals(key)) continue;
            cookies.put(key, cookieManager.getCookie(key));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override public void onReceiveValue(Boolean value) {
                    restoreCookies(cookieManager, cookies);
                }
            });
        } else {
            //noinspection deprecation
            cookieManager.removeAllCookie();
            restoreCookies(cookieManager, cookies);
        }
    }

    private void restoreCookies(CookieManager cookieManager, Map<String, String> cookies) {
        for(final Map.Entry<String, String> entry: cookies.entrySet()) {
            if(entry.getValue() != null) for(String c: entry.getValue().split(";")) cookieManager.setCookie(entry.getKey(), c);
        }
        CookieSyncManager.getInstance().sync();
    }
    private void unregisterPlayer(final String base, String phpsessid, final boolean remove) {

        // This device's OneSignal subscription id is what the server is asked to forget.
        String playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        // A new queue is made for this single request and is stopped in both listeners once the
        // request finishes.
        RequestQueue queue = Volley.newRequestQueue(this);
        // Installs a process-wide java.net cookie handler that accepts every cookie.
        CookieHandler.setDefault( new java.net.CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
        String url = base + "/api/onesignal/unregister";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("player-id", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject , new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                queue.stop();
                // Cookies are removed only after success and only when the server is being
                // removed; an error leaves them in place.
                if(remove)removeCookiesExcept(base);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        }) {

            @Override public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The session cookie from the WebView is sent by hand, so the request runs under
                // that server's logged-in web session.
                headers.put("Cookie", "PHPSESSID=" + phpsessid);

                return headers;
            }
        };
        queue.add(request);

    }
    /**
     * Returns the value of the last cookie pair whose trimmed name is the given name: what follows
     * its first "=".
     */
    public String getCookieValue(String site, String cookieName)
    {
        String cookie;
        String value = null;
        CookieManager cookieManager = CookieManager.getInstance();
        cookie = cookieManager.getCookie(site);


        if (cookie != null) {
            for (String part : cookie.split(";")) {
                // Splitting with limit 2 keeps any "=" inside the value, so "a=1; PHPSESSID=x=y"
                // gives "x=y". Names are trimmed because pieces after the first start with a
                // space; values are not trimmed.
                String[] pair = part.split("=", 2);
                if (pair.length == 2 && pair[0].trim().equals(cookieName))
                    value = pair[1];
            }
        }
        return value;
    }


    @Override
    public void onServerSelected(Server server) {
        String previousUrl = ServerStorage.getCurrentUrl(getApplicationContext());
        // Selecting the server that is already current does nothing.
        if(!server.getUrl().equals(previousUrl)) {
            ServerStorage.setCurrentUrl(server.getUrl(), getApplicationContext());
            adapter.setCurrentUrl(server.getUrl());
            adapter.notifyDataSetChanged();
            // The old server's state is cleared, then its session is used below.
            // clearServerSession gets previousUrl with remove false, so the old server's cookies
            // are kept.
            ServerStorage.clearCurrentServerData(getApplicationContext());
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            BadgeIntentService.enqueueWork(this, new Intent(this, BadgeIntentService.class).putExtra("ARGS_BADGE_COUNT", 0));
            clearServerSession(previousUrl, false);

        }
    }

    @Override
    public void onServerAdded(Server server) {
        ServerStorage.addServer(server, getApplicationContext());

        // When the list now holds just this one server, it becomes current.
        if(ServerStorage.getServers(getApplicationContext()).size() == 1) {
            ServerStorage.setCurrentUrl(server.getUrl(), getApplicationContext());
            adapter.setCurrentUrl(server.getUrl());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServerRemoved(Server server) {
        // This is checked before the server leaves storage and the list.
        boolean wasCurrent = server.getUrl().equals(ServerStorage.getCurrentUrl(getApplicationContext()));
        if(wasCurrent) {
            ServerStorage.clearCurrentServerData(getApplicationContext());
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            BadgeIntentService.enqueueWork(this, new Intent(this, BadgeIntentService.class).putExtra("ARGS_BADGE_COUNT", 0));
        }

        ServerStorage.removeServer(server, getApplicationContext());
        servers.remove(server);

        // When the current server was removed, the first remaining server becomes current; with
        // none left the current URL is the empty string.
        if(wasCurrent && servers!=null && servers.size() > 0) {
            ServerStorage.setCurrentUrl(servers.get(0).getUrl(), getApplicationContext());
            adapter.setCurrentUrl(servers.get(0).getUrl());
        } else if(wasCurrent) {
            ServerStorage.setCurrentUrl("", getApplicationContext());
            adapter.setCurrentUrl("");
        }
        adapter.notifyDataSetChanged();
        // Unregisters the removed server with remove true, so its cookies are deleted if the
        // request succeeds.
        clearServerSession(server.getUrl(), true);

    }


    @Override
    public void onBackPressed() {
        String storedUrl = ServerStorage.getCurrentUrl(getApplicationContext());
        // With no current server, ServerSelectorActivity opens as the root of a fresh task,
        // clearing this one.
        if(storedUrl==null || storedUrl.equals("")) {
            startActivity(new Intent(this, ServerSelectorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        else {
            // If the current server changed while this screen was open, MainActivity restarts with
            // the new URL and the task's older activities are finished; otherwise back behaves
            // normally.
            if (!currentUrl.equals(storedUrl)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("base_url", storedUrl);
                startActivity(intent);
                finishAffinity();
            } else super.onBackPressed();
        }
    }
}
