package com.galratec.bleblood.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galratec.bleblood.R;

/**
 * The More tab's "about" page: the app's name, version and what it does.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
