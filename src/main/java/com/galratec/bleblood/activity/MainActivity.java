package com.galratec.bleblood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galratec.bleblood.R;
import com.galratec.bleblood.fragment.AlertEditFragment;
import com.galratec.bleblood.fragment.AlertFragment;
import com.galratec.bleblood.fragment.AlertTabFragment;
import com.galratec.bleblood.fragment.BloodTabFragment;
import com.galratec.bleblood.fragment.MainTabFragment;
import com.galratec.bleblood.fragment.MoreTabFragment;
import com.galratec.bleblood.fragment.StatTabFragment;
import com.galratec.bleblood.model.FragmentChangeOnListener;

/**
 * The main screen: five tabs at the bottom and the alarm screens above them. Every screen is
 * added once and switched by show/hide, so hidden screens keep their views and still hear the
 * CHANGEUI broadcasts.
 */
public class MainActivity extends BaseActivity implements FragmentChangeOnListener, View.OnClickListener {

    /**
     * Indexed as onFragmentChange takes them: 1 records, 2 statistics, 3 home, 4 alarm editor,
     * 5 alarm tab, 6 more, 7 alarm edit list.
     */
    private final Fragment[] mFragments = new Fragment[]{null, new BloodTabFragment(),
            new StatTabFragment(), new MainTabFragment(), new AlertFragment(),
            new AlertTabFragment(), new MoreTabFragment(), new AlertEditFragment()};

    /** The bottom tabs and the screens they show. */
    private static final int[] TABS = {R.id.main_tab_blood, R.id.main_tab_stat, R.id.main_tab_home,
            R.id.main_tab_alert, R.id.main_tab_more};
    private static final int[] TAB_INDEXES = {1, 2, 3, 5, 6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens are made anew here, so none is restored from an earlier state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Home first: it sets the shared date range that records and statistics read.
        for (int i : new int[]{3, 1, 2, 4, 5, 6, 7}) {
            transaction.add(R.id.main_content, mFragments[i]);
            transaction.hide(mFragments[i]);
        }
        transaction.show(mFragments[3]).commit();
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (v.getId() == TABS[i]) {
                onFragmentChange(TAB_INDEXES[i]);
            }
        }
    }

    @Override
    public void onFragmentChange(int fragmentIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 1; i < mFragments.length; i++) {
            transaction.hide(mFragments[i]);
        }
        transaction.show(mFragments[fragmentIndex]).commitAllowingStateLoss();
        // Records and statistics read the range, user and unit anew when they are shown.
        String[] refresh = {null, "upBloodTabFragment", "upstatFragment"};
        if (fragmentIndex < refresh.length) {
            sendBroadcast(new Intent("com.galratec.bleblood.model.CHANGEUI").putExtra("tag", refresh[fragmentIndex]));
        }
    }
}
