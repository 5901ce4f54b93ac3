/*
 * Right after launch, run is posted with a 1 ms delay and then opens either the server picker or
 * MainActivity before finishing.
 */
package com.mivorio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.mivorio.app.util.ServerStorage;
import com.mivorio.codedev.R;

public class SplashActivity extends AppCompatActivity implements Runnable {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        handler.postDelayed(this, 1);
    }

    @Override
    public void run() {
        String baseUrl = ServerStorage.getCurrentUrl(getApplicationContext());
        // The picker is chosen only when the app_url string is not a valid URL and no current URL
        // is stored.
        Intent i = new Intent(this, ((!ServerStorage.isValidUrl(getString(R.string.app_url)) && baseUrl.equals("")) ? ServerSelectorActivity.class : MainActivity.class));
        startActivity(i);
        finish();
    }
}
