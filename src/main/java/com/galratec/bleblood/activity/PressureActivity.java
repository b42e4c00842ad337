package com.galratec.bleblood.activity;

import android.os.Bundle;

import com.galratec.bleblood.R;
import com.galratec.bleblood.fragment.MainFragment;
import com.galratec.bleblood.model.FragmentChangeOnListener;

/**
 * The measuring screen: shows the result screen MainFragment; its "again" and "back" (index 3,
 * home) close it so the main screen shows again.
 */
public class PressureActivity extends BaseActivity implements FragmentChangeOnListener {

    private static boolean inPreAty = false;

    public static boolean isInPreAty() {
        return inPreAty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inPreAty = true;
        setContentView(R.layout.activity_pressure);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pressure_content, new MainFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inPreAty = false;
    }

    @Override
    public void onFragmentChange(int fragmentIndex) {
        if (fragmentIndex == 3) {
            finish();
        }
    }
}
