package com.galratec.bleblood.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's own activities.
 */
public class BaseActivity extends FragmentActivity {
}
