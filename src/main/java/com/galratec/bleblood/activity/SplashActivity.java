package com.galratec.bleblood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galratec.bleblood.R;

/**
 * The launcher: shows the app's name for a moment, then opens the main screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }
}
