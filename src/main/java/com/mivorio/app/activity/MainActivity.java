/*
 * Shows the chosen server's site in a full-screen web view and offers a menu entry that opens
 * settings. The URL is picked once, when the activity is created, from the launching intent or
 * from storage. The options menu is inflated once; its settings item starts SettingsActivity and
 * other items go to the default handling.
 */
package com.mivorio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.mivorio.app.util.ServerStorage;
import com.mivorio.codedev.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The base URL handed in, else the stored current URL, else the built-in app_url.
        String baseUrl = getIntent().getStringExtra("base_url");
        // getCurrentUrl gives an empty string, not null, when nothing is stored, hence the
        // separate empty check below.
        if (baseUrl == null) baseUrl = ServerStorage.getCurrentUrl(getApplicationContext());
        if (baseUrl.equals("")) baseUrl = getString(R.string.app_url);

        // The site's session lives in the web view's cookies, so its links stay inside it.
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(baseUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
