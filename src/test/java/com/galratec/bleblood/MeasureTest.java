/*
 * Drives the measuring flow under Robolectric. A stub monitor is primed with readings, the app is
 * launched through AppRun, the link service it asked for is created by hand, and a tap on home's
 * measure button leads to the result screen. The tests then read the stored rows through
 * DBManneger and compare them with what the result screen, home and the records list show. Two
 * tests call BluetoothLeService.decode directly on hand-built byte records. The waits on the app's
 * worker threads poll with a 5 s deadline, sleeping 50 ms and idling the main looper between
 * checks, so posted UI work runs in order.
 */
package com.galratec.bleblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratec.bleblood.activity.MainActivity;
import com.galratec.bleblood.activity.PressureActivity;
import com.galratec.bleblood.beens.BloodDatasBeen;
import com.galratec.bleblood.db.DBManneger;
import com.galratec.bleblood.fragment.MainTabFragment;
import com.galratec.bleblood.model.BluetoothLeService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import stubs.MonitorStub;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    @Test
    public void measureStoresTheMonitorsReadingsOnceAndShowsThemOnEveryScreen() throws Exception {
        // The stub is primed before the app starts, and after startLinkService the app reports
        // this address as connected. The later reading, at 09:30, carries the irregular-pulse flag
        // and is the one expected as newest on every screen.
        new MonitorStub("00:11:22:33:44:55")
                .reading(150, 95, 80, today(8, 0), false)
                .reading(128, 84, 72, today(9, 30), true);
        MainActivity main = AppRun.start();
        // The app only asked for the service at launch, so it has to be created here before the
        // connection state can be checked.
        startLinkService();
        assertTrue(MyApplication.getBLeBeen().getConnected());
        assertEquals("00:11:22:33:44:55", MyApplication.getBLeBeen().getDeviceAddress());
        // title_ble2 is the connected icon on home's title; the disconnected test expects
        // title_ble1 in the same place.
        assertIcon(R.mipmap.title_ble2, home(main).findViewById(R.id.title_right));

        main.findViewById(R.id.btn_pressure_blood).performClick();
        // Without this wait follow() would find no started activity, because home starts the
        // measuring screen from a worker thread.
        waitForStart(main);
        PressureActivity result = AppRun.follow(main, PressureActivity.class);
        // isInPreAty is true while the result screen is alive; closed() checks that it turns false
        // once the screen is destroyed.
        assertTrue(PressureActivity.isInPreAty());
        List<BloodDatasBeen> stored = new DBManneger(RuntimeEnvironment.getApplication()).queryAllDatas();
        assertEquals(2, stored.size());

        // the newest reading, as the monitor sent it, with its irregular pulse
        assertEquals(main.getString(R.string.fragment_main_blood_normal), text(result, R.id.tv_show_testLevel));
        // The content description sums up the drawn reading: systolic/diastolic with the unit, the
        // pulse, and a trailing ! for the irregular-pulse flag, which the next test shows absent.
        assertEquals("128/84mmHg 72 !", result.findViewById(R.id.bleresureview).getContentDescription());
        // Home's newest field holds the 09:30 reading while its highest field holds 150/95 from
        // 08:00, so the two fields are filled from different rows.
        assertEquals("128/84mmHg ", text(main, R.id.tv_show_new_data1));
        assertEquals("150/95mmHg ", text(main, R.id.tv_show_hight_data1));

        AppRun.tab(main, R.id.main_tab_blood);
        ListView list = main.findViewById(R.id.blood_listview);
        // The records list shows newest first: row 0 is 128/84 and row 1 the 150/95 reading.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("128", row(list, 0, R.id.blood_sys));
        assertEquals("84", row(list, 0, R.id.blood_dia));
        assertEquals("150", row(list, 1, R.id.blood_sys));

        // "again" subscribes a second time: the monitor sends the same readings, none is stored twice
        result.findViewById(R.id.btn_test_again).performClick();
        AppRun.idle();
        // Still two rows: the repeated readings are recognised and not inserted again.
        assertEquals(2, new DBManneger(RuntimeEnvironment.getApplication()).queryAllDatas().size());
        // The again tap also leaves the result screen finishing.
        closed(result);
    }

    @Test
    public void aReadingWithoutAnIrregularPulseShowsNoMark() throws Exception {
        // A single reading without the flag: the description ends at the pulse, and the level text
        // is the good-normal one rather than the normal one shown for 128/84.
        new MonitorStub("00:11:22:33:44:66").reading(118, 76, 64, today(7, 5), false);
        MainActivity main = AppRun.start();
        startLinkService();
        main.findViewById(R.id.btn_pressure_blood).performClick();
        waitForStart(main);
        PressureActivity result = AppRun.follow(main, PressureActivity.class);
        assertEquals("118/76mmHg 64", result.findViewById(R.id.bleresureview).getContentDescription());
        assertEquals(main.getString(R.string.fragment_main_blood_good_nor), text(result, R.id.tv_show_testLevel));

        // The back button finishes the result screen just as again does.
        result.findViewById(R.id.btn_back_to_pressure_activity).performClick();
        closed(result);
    }

    @Test
    public void withoutTheMonitorMeasureSaysDisconnected() throws Exception {
        MainActivity main = AppRun.start();
        startLinkService();
        assertFalse(MyApplication.getBLeBeen().getConnected());
        assertIcon(R.mipmap.title_ble1, home(main).findViewById(R.id.title_right));
        main.findViewById(R.id.btn_pressure_blood).performClick();
        // One 5 s deadline covers both waits in this test, the toast and the end of the worker
        // thread.
        long deadline = System.currentTimeMillis() + 5000;
        // The toast comes from the tap's worker, so the loop sleeps to let it run and idles the
        // looper to deliver what it posted.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            AppRun.idle();
        }
        assertEquals(main.getString(R.string.Main_tab_ble_disconnect), ShadowToast.getTextOfLatestToast());
        // Disconnected, the tap opens no screen and stores nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(new DBManneger(main).queryAllDatas().isEmpty());
        // the worker that waited for the tap's cool-down has ended
        while (tapWorkerRuns() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(tapWorkerRuns());
    }

    /**
     * Looks through every live thread's stack for a frame in any class whose binary name starts
     * with MainTabFragment$, that is, a class nested in it; one such frame on any thread makes the
     * result true.
     */
    private static boolean tapWorkerRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(MainTabFragment.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recordsAreDecodedAsTheirFlagsSay() {
        // kPa, no time stamp, pulse or status: SFLOAT 160e-1 and 112e-1 kPa are 120/84 mmHg
        BloodDatasBeen kpa = BluetoothLeService.decode(bytes(0x01, 0xA0, 0xF0, 0x70, 0xF0, 0x9A, 0xF0), 1);
        // The kPa values convert at 7.5 mmHg per kPa: 16.0 gives 120 and 11.2 gives 84.
        assertEquals(120, kpa.getSys());
        assertEquals(84, kpa.getDia());
        assertEquals(0, kpa.getPR());
        // The second argument, 1, is the user reported when the record names none; the full record
        // below reports its own user 2.
        assertEquals(1, kpa.user);
        assertEquals(0, kpa.getArrhythmiaLogo());
        // Without a time stamp the year is the current one, kept as two digits, so the check
        // compares against YEAR % 100.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, kpa.getYear());

        // mmHg with time stamp, pulse 72, user 2 and the irregular-pulse status bit
        BloodDatasBeen full = BluetoothLeService.decode(bytes(0x1E, 0x0C, 0x10, 84, 0, 99, 0,
                0xE8, 0x07, 3, 5, 14, 30, 0, 72, 0, 2, 0x04, 0x00), 1);
        assertEquals(120, full.getSys()); // SFLOAT 12e1
        assertEquals(72, full.getPR());
        assertEquals(2, full.user);
        assertEquals(1, full.getArrhythmiaLogo());
        // The time stamp comes back twice: as the dash-joined bloodTime text and as the two-digit
        // year and month fields.
        assertEquals("2024-03-05-14-30", full.bloodTime);
        assertEquals(24, full.getYear());
        assertEquals(3, full.getMonths());

        // status present without the irregular-pulse bit
        assertEquals(0, BluetoothLeService.decode(bytes(0x10, 130, 0, 80, 0, 0, 0, 0x02, 0x00), 1).getArrhythmiaLogo());
    }

    @Test
    public void aRecordWithoutSystolicOrDiastolicIsNotAReading() {
        // A special SFLOAT value in either systolic or diastolic makes decode return null instead
        // of a reading, so callers have to handle null.
        assertNull(BluetoothLeService.decode(bytes(0x00, 0xFF, 0x07, 80, 0, 0xFF, 0x07), 1)); // NaN
        assertNull(BluetoothLeService.decode(bytes(0x00, 120, 0, 0x00, 0x08, 0xFF, 0x07), 1)); // NRes
    }

    /** The app started the link service at its start; the system would create it. */
    private static void startLinkService() {
        // Starting a service only records the intent here; building the service with that intent,
        // then create and startCommand, runs the start the system would.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BluetoothLeService.class, started).create().startCommand(0, 1);
        AppRun.idle();
    }

    /** The result screen finished; the system destroys it and home shows again. */
    private static void closed(PressureActivity result) {
        // Robolectric does not destroy a finishing activity on its own, so the test calls
        // onDestroy before checking that the flag is cleared.
        assertTrue(result.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(result);
        assertFalse(PressureActivity.isInPreAty());
    }

    /** Home opens the measuring screen from a worker thread after its 800 ms wait. */
    private static void waitForStart(MainActivity main) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // peek leaves the intent queued for AppRun.follow to take; after 5 s the loop gives up and
        // follow then fails.
        while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            AppRun.idle();
        }
    }

    private static Calendar today(int hour, int minute) {
        // Hour and minute are set on today's date; the seconds keep the current clock value.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so values such as 0xA0 can be written unsigned.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        // The adapter builds a fresh row with no view to reuse, so the check reads the bound data
        // without laying out the list.
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View home(MainActivity main) {
        // Home is found by type among the fragments MainActivity holds; if none matches, the test
        // fails with an AssertionError.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainTabFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no home screen");
    }

    private static void assertIcon(int mipmap, View view) {
        // The drawable records the resource it was made from, which identifies the icon without
        // comparing bitmaps.
        assertEquals(mipmap, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }
}
