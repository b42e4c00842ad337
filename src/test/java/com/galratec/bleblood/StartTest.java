/*
 * Starts the app from its launcher and checks the home screen: the fragment in main_content is
 * MainTabFragment with the title "Blood Pressure", and MyApplication's BLE bean reports no
 * connection. Then it switches through every tab with AppRun.tab in a fixed order that ends back
 * on home, checking after each switch that exactly one visible fragment sits in main_content, that
 * it has the expected class, and that its view is shown.
 */
package com.galratec.bleblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galratec.bleblood.activity.MainActivity;
import com.galratec.bleblood.fragment.AlertTabFragment;
import com.galratec.bleblood.fragment.BloodTabFragment;
import com.galratec.bleblood.fragment.MainTabFragment;
import com.galratec.bleblood.fragment.MoreTabFragment;
import com.galratec.bleblood.fragment.StatTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeAndEachTabShowsItsScreen() {
        MainActivity main = AppRun.start();
        assertEquals(MainTabFragment.class, shown(main).getClass());
        assertEquals("Blood Pressure", ((TextView) shown(main).getView().findViewById(R.id.title_text)).getText().toString());
        assertFalse(MyApplication.getBLeBeen().getConnected());

        // tabs and screens are parallel arrays: index i pairs a tab id with the fragment class
        // expected after tapping it, so both must keep the same order and length. Ending on
        // main_tab_home checks that going back to the first tab shows MainTabFragment again.
        int[] tabs = {R.id.main_tab_blood, R.id.main_tab_stat, R.id.main_tab_alert, R.id.main_tab_more, R.id.main_tab_home};
        Class<?>[] screens = {BloodTabFragment.class, StatTabFragment.class, AlertTabFragment.class,
                MoreTabFragment.class, MainTabFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            AppRun.tab(main, tabs[i]);
            assertEquals(screens[i], shown(main).getClass());
            assertTrue(shown(main).getView().isShown());
        }
    }

    /** The one screen of the main screen's own that is shown. */
    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_content && fragment.isVisible()) {
                // Fails as soon as a second visible fragment in main_content turns up, so the
                // helper can only return a single fragment. If none is visible it returns null,
                // and the callers' getClass() then throws.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }
}
