/*
 * Lets the user type a server address, turns it into an https URL, and stores it both as a server
 * and as the current URL. It then opens MainActivity with that URL and closes the task's earlier
 * activities. On creation it reads whether it was opened from SettingsActivity. It also prunes the
 * WebView cookie store so that only cookies of already stored servers survive, by snapshotting
 * each stored server's cookies before the wipe and writing them back after it.
 */
package com.mivorio.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivorio.app.pojo.Server;
import com.mivorio.app.util.ServerStorage;
import com.mivorio.codedev.R;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ServerSelectorActivity extends AppCompatActivity {

    private static final String TAG = ServerSelectorActivity.class.getSimpleName();

    @BindView(R.id.edittext) EditText editText;
    @BindView(R.id.button_continue) Button btnContinue;
    @BindView(R.id.checkbox) CheckBox activeDirectoryCheckBox;

    private boolean cameFromSettings = false;

    @OnClick(R.id.button_continue)
    public void onContinue() {
        String serverUrl = "https://" + editText.getText().toString().trim().toLowerCase();

        boolean urlIsValid = Patterns.WEB_URL.matcher(serverUrl).matches();
        boolean activeDirectory = activeDirectoryCheckBox.isChecked();

        if(urlIsValid) {
            if(serverUrl.charAt(serverUrl.length() -1) == '/') serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            // The URL is also saved as the Active Directory URL only when the checkbox is ticked;
            // the same flag is stored on the Server.
            if (activeDirectory) ServerStorage.saveActiveDirectoryUrl(this, serverUrl);

            Server server = new Server(444L, serverUrl,new Timestamp(Calendar.getInstance().getTimeInMillis()),"noimage", activeDirectory);
            ServerStorage.addServer(server, this.getApplicationContext());
            ServerStorage.setCurrentUrl(server.getAdjustedUrl(), this.getApplicationContext());
            Intent intent = new Intent(this, MainActivity.class);
            Log.d(TAG, "generated base url " + server.getAdjustedUrl());
            intent.putExtra("base_url", server.getAdjustedUrl());
            startActivity(intent);
            // finishAffinity ends this activity and those below it in the task, so pressing back
            // from MainActivity does not lead back here or to settings.
            finishAffinity();
        } else  {
            Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
        }


    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_selector);
        ButterKnife.bind(this);

        if(getIntent() != null && getIntent().getExtras() != null)
            cameFromSettings = getIntent().getExtras().getBoolean(SettingsActivity.KEY_CAME_FROM_SETTINGS, false);

        clearCookies();
    }

    // Clears all cookies and then restores the ones belonging to the stored servers
    private void clearCookies() {
        CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        final Map<String, String> cookies = new HashMap<>();

        // The snapshot must be taken before the wipe. A server with no cookies maps to null and is
        // skipped on restore.
        for(Server s: ServerStorage.getServers(getApplicationContext())) {
            final String key = s.getUrl();
            cookies.put(key, cookieManager.getCookie(key));
        }

        // From Lollipop on, removal is asynchronous, so restoring runs in the completion callback;
        // restoring right away would race the wipe.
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
            // Each ";"-separated pair returned by getCookie is set back one at a time under the
            // server's URL.
            if(entry.getValue() != null) for(String c: entry.getValue().split(";")) cookieManager.setCookie(entry.getKey(), c);
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
