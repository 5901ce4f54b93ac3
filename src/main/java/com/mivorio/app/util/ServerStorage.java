/*
 * Persists the server list as a JSON array of URL strings in a private SharedPreferences file,
 * beside single string entries for the current URL and the Active Directory URL. Every list change
 * reads the whole array, edits it in memory and writes it back, so URLs stay unique and in the
 * order they were added. Writes use apply(), which updates the in-memory preferences at once and
 * saves to disk in the background, so a read right after a write sees the new value.
 */
package com.mivorio.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.webkit.WebStorage;

import com.mivorio.app.pojo.Server;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

// Keeps the servers' URLs, the current URL and the Active Directory URL in the app's
// SharedPreferences.
public class ServerStorage {

    private static final String KEY_SERVERS = "servers";
    private static final String KEY_CURRENT_URL = "current_url";
    private static final String KEY_ACTIVE_DIRECTORY_URL = "active_directory_url";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("servers", Context.MODE_PRIVATE);
    }

    private static List<String> urls(Context context) {
        List<String> urls = new ArrayList<>();
        try {
            // A missing key yields an empty list; stored text that is not a JSON array fails with
            // IllegalStateException instead of being dropped.
            JSONArray array = new JSONArray(preferences(context).getString(KEY_SERVERS, "[]"));
            for (int i = 0; i < array.length(); i++) urls.add(array.getString(i));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return urls;
    }

    private static void saveUrls(List<String> urls, Context context) {
        preferences(context).edit().putString(KEY_SERVERS, new JSONArray(urls).toString()).apply();
    }

    // Only a server's URL, its key everywhere, is stored: nothing reads its other values.
    public static List<Server> getServers(Context context) {
        List<Server> servers = new ArrayList<>();
        for (String url : urls(context)) servers.add(new Server(null, url, null, null));
        return servers;
    }

    public static void addServer(Server server, Context context) {
        List<String> urls = urls(context);
        // A URL already present is skipped, so adding it again only rewrites the unchanged list.
        if (!urls.contains(server.getUrl())) urls.add(server.getUrl());
        saveUrls(urls, context);
    }

    public static void removeServer(Server server, Context context) {
        List<String> urls = urls(context);
        // Removes the first equal URL, if any; an unknown URL leaves the list as it was.
        urls.remove(server.getUrl());
        saveUrls(urls, context);
    }

    public static String getCurrentUrl(Context context) {
        // An empty string until setCurrentUrl has stored something.
        return preferences(context).getString(KEY_CURRENT_URL, "");
    }

    public static void setCurrentUrl(String url, Context context) {
        preferences(context).edit().putString(KEY_CURRENT_URL, url).apply();
    }

    public static void saveActiveDirectoryUrl(Context context, String url) {
        preferences(context).edit().putString(KEY_ACTIVE_DIRECTORY_URL, url).apply();
    }

    // What is kept for the server in use and no other: its Active Directory URL and site data.
    public static void clearCurrentServerData(Context context) {
        preferences(context).edit().remove(KEY_ACTIVE_DIRECTORY_URL).apply();
        // deleteAllData clears JavaScript storage such as localStorage for all origins; cookies
        // belong to CookieManager and are not touched here.
        WebStorage.getInstance().deleteAllData();
    }

    public static boolean isValidUrl(String url) {
        // Null fails first; otherwise the whole string must match Android's web URL pattern, so an
        // empty string or text with spaces fails.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
