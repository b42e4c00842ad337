/*
 * Tests the records and statistics tabs against readings written straight into the database by
 * store(), each at half past an hour some days back. Each run launches the app through AppRun,
 * switches tabs, and works the popups and date pickers as a user would through choose() and
 * pick(). It then reads back TextViews, list rows built by the adapter, icons by their resource
 * id, and what the chart views draw on a shadow canvas. The expected figures are worked out from
 * the stored readings; in the ten-day set, the pie and bars count the six user-1 readings left in
 * the statistics.
 */
package com.galratec.bleblood;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galratec.bleblood.activity.MainActivity;
import com.galratec.bleblood.beens.BloodDatasBeen;
import com.galratec.bleblood.db.DBManneger;
import com.galratec.bleblood.fragment.BloodTabFragment;
import com.galratec.bleblood.fragment.MoreTabFragment;
import com.galratec.bleblood.fragment.StatFragment1;
import com.galratec.bleblood.fragment.StatFragment2;
import com.galratec.bleblood.fragment.StatTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Jobs 4 and 5: the records and statistics tabs on readings the run stores. */
@RunWith(RobolectricTestRunner.class)
public class RecordsStatsTest {

    /** Seven readings of user 1 over ten days (the one of five days ago marked out), two of user 2. */
    private static void storeTenDays() {
        // Arguments are user, days back, hour, systolic, diastolic, pulse and the testLevel
        // column; the 1 on the five-days-ago reading keeps it out of the statistics, while the
        // records list still counts it.
        store(1, 0, 8, 125, 83, 70, 0);
        store(1, 2, 14, 139, 89, 72, 0);
        store(1, 4, 20, 140, 90, 80, 0);
        store(1, 5, 11, 170, 100, 90, 1);
        store(1, 6, 9, 100, 60, 66, 0);
        store(1, 8, 7, 181, 111, 95, 0);
        store(1, 9, 15, 95, 55, 50, 0);
        store(2, 1, 10, 118, 76, 64, 0);
        store(2, 3, 10, 150, 95, 88, 0);
    }

    @Test
    public void recordsFollowRangeHourWindowStatisticsSwitchUnitAndUser() {
        storeTenDays();
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_stat);
        // Two systolic readings fall in band 2, and the newest, 125/83, is one of them, as the
        // drop to 1 further down shows.
        assertEquals("2", text(fragment(main, StatFragment2.class).getView(), R.id.sys2));
        AppRun.tab(main, R.id.main_tab_blood);
        BloodTabFragment records = fragment(main, BloodTabFragment.class);
        // All seven user-1 readings are listed, the marked one included; data_group appends the
        // count to the datas label.
        assertEquals(main.getString(R.string.datas) + 7, text(records.getView(), R.id.data_group));
        // Row 0 is the newest reading; its fourth field is the pulse pressure, 125 − 83 = 42, and
        // every stored time is half past the hour.
        assertRow(records, 0, "125", "83", "70", "42", "08:30");

        // The week preset starts six days back and keeps the readings of days 0, 2, 4, 5 and 6,
        // which makes five rows.
        choose(records.getView().findViewById(R.id.left_imageView), R.id.left_btn1);
        assertEquals(day(6), text(records.getView(), R.id.left_tv_time_choose));
        assertEquals(main.getString(R.string.datas) + 5, text(records.getView(), R.id.data_group));
        // The morning window then keeps the three of those at 08, 09 and 11 o'clock, and its icon
        // replaces the all-day one.
        choose(records.getView().findViewById(R.id.right_imageView), R.id.right_btn2);
        assertEquals(main.getString(R.string.datas) + 3, text(records.getView(), R.id.data_group));
        assertEquals(R.mipmap.choose_time_toshow_am, icon(records.getView(), R.id.right_imageView));

        // The row's switch takes the newest reading out of the statistics, and back, and out again.
        View row = row(records, 0);
        // Three taps leave the switch in its odd state, so the newest reading ends up out of the
        // statistics.
        for (int i = 0; i < 3; i++) {
            row.findViewById(R.id.blood_del).performClick();
        }
        AppRun.tab(main, R.id.main_tab_stat);
        assertEquals("1", text(fragment(main, StatFragment2.class).getView(), R.id.sys2));

        AppRun.tab(main, R.id.main_tab_more);
        // The unit switch turns the table to kPa: 125/7.5 ≈ 16.7, 83/7.5 ≈ 11.1, and the pulse
        // pressure of 42 becomes 5.6, while the pulse stays 70; the systolic header switches to
        // its kPa label as well.
        fragment(main, MoreTabFragment.class).getView().findViewById(R.id.tb_unit).performClick();
        AppRun.tab(main, R.id.main_tab_blood);
        assertRow(records, 0, "16.7", "11.1", "70", "5.6", "08:30");
        assertEquals(main.getString(R.string.fragment_blood_systolic_pressure2), text(records.getView(), R.id.blood_tab_tv_sys));

        AppRun.tab(main, R.id.main_tab_more);
        // User 2 brings only that user's two readings; the newest, 118/76 from a day back at
        // 10:30, reads 15.7/10.1 in kPa, and its pulse pressure is again 42, so 5.6.
        fragment(main, MoreTabFragment.class).getView().findViewById(R.id.tb_user).performClick();
        AppRun.tab(main, R.id.main_tab_blood);
        assertEquals(main.getString(R.string.datas) + 2, text(records.getView(), R.id.data_group));
        assertRow(records, 0, "15.7", "10.1", "64", "5.6", "10:30");
        assertEquals(R.mipmap.title_user2, icon(records.getView(), R.id.title_left));
    }

    @Test
    public void statisticsCountBandsOfReadingsLeftInAndDrawThem() {
        storeTenDays();
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_stat);
        View page1 = fragment(main, StatFragment1.class).getView();
        // severe 181/111, mild 140/90, high normal 139/89, optimal 125/83 and 100/60, low 95/55
        ShadowCanvas pie = draw(page1.findViewById(R.id.pie_chart));
        float[] sweeps = {60, 0, 60, 60, 120, 60};
        for (int i = 0; i < sweeps.length; i++) {
            assertEquals(sweeps[i], pie.getDrawnArc(i).sweepAngle, 0.01);
        }
        // The fifth text drawn is optimal's label: two of six is 33.3%.
        assertEquals(main.getString(R.string.normal_sys) + "33.3%", pie.getDrawnTextEvent(4).text);
        // Bar counts run in the same band order as the pie.
        assertEquals("1 0 1 1 2 1", barCounts(page1));

        View page2 = fragment(main, StatFragment2.class).getView();
        // Percentages are shares of the six readings: 33% is two of them and 83% five, while 16%
        // is one in six, cut and not rounded up; hight and least are the largest and smallest
        // systolic (181, 95) and pulse (95, 50).
        String[][] expected = {{"sys1", "1"}, {"sys2", "2"}, {"sys8", "33%"}, {"sys6", "1"}, {"dia1", "1"},
                {"dia2", "2"}, {"pp3", "5"}, {"pp8", "83%"}, {"pr3", "4"}, {"hight1", "181"}, {"least1", "95"},
                {"hight3", "95"}, {"least3", "50"}, {"bpl1", "16%"}, {"sd1", "28.6"}, {"sd4", "0.220"}, {"sd7", "4.534"}};
        for (String[] e : expected) {
            // Ids are looked up by name because the expected table keys them by their resource
            // names.
            int id = main.getResources().getIdentifier(e[0], "id", main.getPackageName());
            assertEquals(e[0], e[1], text(page2, id));
        }

        ViewPager pager = fragment(main, StatTabFragment.class).getView().findViewById(R.id.pager);
        // Turning the pager to its second page lights the right-hand page indicator.
        pager.setCurrentItem(1);
        AppRun.idle();
        assertEquals(R.mipmap.current_view, icon(fragment(main, StatTabFragment.class).getView(), R.id.right_view));
    }

    @Test
    public void datePickersRefuseFutureDatesAndReversedRanges() {
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_blood);
        View view = fragment(main, BloodTabFragment.class).getView();
        String start = text(view, R.id.left_tv_time_choose);
        String end = text(view, R.id.right_tv_time_choose);
        // The end field starts at today, in the unpadded year-month-day form that day() builds.
        assertEquals(day(0), end);

        // Tomorrow is refused in either field as out of time.
        pick(view.findViewById(R.id.left_tv_time_choose), -1);
        assertEquals(main.getString(R.string.out_of_time), ShadowToast.getTextOfLatestToast());
        pick(view.findViewById(R.id.right_tv_time_choose), -1);
        assertEquals(main.getString(R.string.out_of_time), ShadowToast.getTextOfLatestToast());
        // An end 400 days back falls before the kept start and is refused as illegal; neither
        // field changes.
        pick(view.findViewById(R.id.right_tv_time_choose), 400);
        assertEquals(main.getString(R.string.illegal_input), ShadowToast.getTextOfLatestToast());
        assertEquals(start, text(view, R.id.left_tv_time_choose));
        assertEquals(end, text(view, R.id.right_tv_time_choose));

        // A start between the refused end and the kept one is taken.
        pick(view.findViewById(R.id.left_tv_time_choose), 30);
        assertEquals(day(30), text(view, R.id.left_tv_time_choose));
        // With the start moved to today, an end one day back lies before it, so it is refused and
        // the end stays today.
        pick(view.findViewById(R.id.left_tv_time_choose), 0);
        pick(view.findViewById(R.id.right_tv_time_choose), 1);
        assertEquals(main.getString(R.string.illegal_input), ShadowToast.getTextOfLatestToast());
        assertEquals(end, text(view, R.id.right_tv_time_choose));
    }

    @Test
    public void statisticsPickersForgetARefusedStart() {
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_stat);
        View view = fragment(main, StatFragment1.class).getView();
        // A start 30 days back and an end 20 days back are both taken; a start 10 days back would
        // pass that end and is refused.
        pick(view.findViewById(R.id.left_tv_time_choose), 30);
        pick(view.findViewById(R.id.right_tv_time_choose), 20);
        pick(view.findViewById(R.id.left_tv_time_choose), 10);
        assertEquals(main.getString(R.string.illegal_input), ShadowToast.getTextOfLatestToast());
        // The end is checked against the kept start, not the refused one.
        pick(view.findViewById(R.id.right_tv_time_choose), 15);
        // 15 days back is after the kept start of 30 days back, so it is taken; against the
        // refused start of 10 days back it would not be.
        assertEquals(day(15), text(view, R.id.right_tv_time_choose));
    }

    @Test
    public void presetsReachBackAcrossMonthAndYearBoundaries() throws Exception {
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_blood);
        BloodTabFragment records = fragment(main, BloodTabFragment.class);
        // today, then the starts of a week, a month, half a year and a year back
        String[][] cases = {{"2025-1-3", "2024-12-28", "2024-12-3", "2024-7-3", "2024-1-3"},
                {"2024-3-2", "2024-2-25", "2024-2-2", "2023-9-2", "2023-3-2"},
                {"2023-3-1", "2023-2-23", "2023-2-1", "2022-9-1", "2022-3-1"},
                {"2025-5-6", "2025-4-30", "2025-4-6", "2024-11-6", "2024-5-6"},
                {"2025-10-28", "2025-10-22", "2025-9-28", "2025-4-28", "2024-10-28"}};
        int[] buttons = {R.id.left_btn1, R.id.left_btn2, R.id.left_btn3, R.id.left_btn4};
        for (String[] c : cases) {
            String[] today = c[0].split("-");
            // Each case's first date goes into the fragment's private fields date1, date2 and
            // date3, year, month and day, before the presets are chosen; the month goes in one
            // lower than the text shows.
            for (int i = 0; i < 3; i++) {
                java.lang.reflect.Field field = BloodTabFragment.class.getDeclaredField("date" + (i + 1));
                field.setAccessible(true);
                field.setInt(records, Integer.parseInt(today[i]) - (i == 1 ? 1 : 0));
            }
            // The week preset lands six days earlier and the others keep the day number, crossing
            // month and year ends, a leap February in the second case and a common one in the
            // third.
            for (int b = 0; b < buttons.length; b++) {
                choose(records.getView().findViewById(R.id.left_imageView), buttons[b]);
                // The message names the case and the button index, so a failure shows which preset
                // went wrong.
                assertEquals(c[0] + " " + b, c[b + 1], text(records.getView(), R.id.left_tv_time_choose));
            }
        }
    }

    @Test
    public void hourWindowsHoldBothEndHours() {
        // Eight readings today at hours near the window edges; morning, afternoon and night must
        // each count two of them, and the all-day choice all eight.
        int[] hours = {5, 6, 12, 13, 18, 19, 22, 23};
        for (int hour : hours) {
            store(1, 0, hour, 120, 80, 70, 0);
        }
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_blood);
        View view = fragment(main, BloodTabFragment.class).getView();
        // The all-day choice comes last, so it also widens again the window the earlier choices
        // narrowed.
        int[] buttons = {R.id.right_btn2, R.id.right_btn3, R.id.right_btn4, R.id.right_btn1};
        int[] icons = {R.mipmap.choose_time_toshow_am, R.mipmap.choose_time_toshow_pm,
                R.mipmap.choose_time_toshownight, R.mipmap.choose_time_toshow};
        int[] counts = {2, 2, 2, 8};
        for (int i = 0; i < buttons.length; i++) {
            choose(view.findViewById(R.id.right_imageView), buttons[i]);
            assertEquals(main.getString(R.string.datas) + counts[i], text(view, R.id.data_group));
            assertEquals(icons[i], icon(view, R.id.right_imageView));
        }
    }

    @Test
    public void bandsChangeAtTheirEdges() {
        // Pairs sit on both sides of each band edge, all stored for user 1 one day back.
        int[][] readings = {{180, 70}, {179, 109}, {160, 100}, {159, 99}, {140, 90}, {139, 89}, {130, 85},
                {129, 84}, {100, 60}, {99, 60}, {99, 59}};
        for (int[] r : readings) {
            store(1, 1, 10, r[0], r[1], 70, 0);
        }
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_stat);
        // severe, moderate, mild, high normal, optimal (99/60 too: only both low is low), low
        assertEquals("1 2 2 2 3 1", barCounts(fragment(main, StatFragment1.class).getView()));
        View page2 = fragment(main, StatFragment2.class).getView();
        // Page 2 counts systolic and diastolic each on its own, so its bands differ from the
        // combined bars; each of the two rows adds up to all eleven readings.
        String[] sysBands = {"2", "2", "2", "2", "2", "1"};
        String[] diaBands = {"1", "4", "2", "2", "2", "0"};
        for (int i = 0; i < 6; i++) {
            assertEquals(sysBands[i], text(page2, main.getResources().getIdentifier("sys" + (i + 1), "id", main.getPackageName())));
            assertEquals(diaBands[i], text(page2, main.getResources().getIdentifier("dia" + (i + 1), "id", main.getPackageName())));
        }
    }

    @Test
    public void addListStoresReadingsWithTheirUserAndTheCursorReadsThem() {
        BloodDatasBeen reading = new BloodDatasBeen();
        reading.setUser(2);
        reading.setBloodTime("2024-03-05-14-30");
        reading.setSys(128);
        DBManneger db = new DBManneger(RuntimeEnvironment.getApplication());
        // addList stores the reading under its own user, so the query for user "2" finds it.
        db.addList(Collections.singletonList(reading));
        List<BloodDatasBeen> stored = db.queryAllDatasByUser("2");
        assertEquals(1, stored.size());
        assertEquals(128, stored.get(0).getSys());
        // The query above closed the handle; the cursor is read all the same.
        Cursor cursor = db.queryTheCursor();
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    /**
     * The time text is year-month-day-hour-30 with two-digit padding; year, month, day and hour
     * also go into their own fields, the year as two digits, and each call opens its own
     * DBManneger on the application.
     */
    private static void store(int user, int daysAgo, int hour, int sys, int dia, int pr, int testLevel) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        new DBManneger(RuntimeEnvironment.getApplication()).addOne(String.valueOf(user), "0", String.valueOf(testLevel), "0",
                String.format("%d-%02d-%02d-%02d-30", y, m, d, hour), String.valueOf(y % 100), String.valueOf(m),
                String.valueOf(d), String.valueOf(hour), "30", String.valueOf(sys), String.valueOf(dia), String.valueOf(pr));
    }

    /** The date some days back as the range fields show it. */
    private static String day(int daysAgo) {
        // Month and day are not zero-padded, which matches the range fields; Calendar's zero-based
        // month gets 1 added.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        // Returns the first fragment of the class that MainActivity's support manager holds; if
        // there is none, the test fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View parent, int id) {
        // The resource id the drawable was created from tells the icons apart.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens a popup by its trigger and clicks one of its choices. */
    private static void choose(View trigger, int choice) {
        // The choice is looked up in the latest popup the application recorded, so the trigger has
        // to open it first.
        trigger.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        AppRun.idle();
    }

    /** Opens a date picker by its field and confirms the date some days back (negative: ahead). */
    private static void pick(View field, int daysAgo) {
        field.performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects, so no conversion is needed.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    private static View row(BloodTabFragment records, int position) {
        ListView list = records.getView().findViewById(R.id.blood_listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static void assertRow(BloodTabFragment records, int position, String... shown) {
        View row = row(records, position);
        int[] ids = {R.id.blood_sys, R.id.blood_dia, R.id.blood_pr, R.id.blood_pressure, R.id.blood_time2};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(row, ids[i]));
        }
    }

    private static ShadowCanvas draw(View chart) {
        // A layout pass gives the chart a 320×200 size before it draws onto a bitmap canvas whose
        // shadow records arcs, rects and text.
        chart.layout(0, 0, 320, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        return shadowOf(canvas);
    }

    /** The counts drawn above the bars, checked against the bars' heights, which share one scale. */
    private static String barCounts(View page1) {
        ShadowCanvas bars = draw(page1.findViewById(R.id.barcharview));
        StringBuilder counts = new StringBuilder();
        float scale = 0;
        for (int i = 0; i < 6; i++) {
            ShadowCanvas.RectPaintHistoryEvent bar = bars.getDrawnRect(i);
            // The last twelve texts drawn are taken in pairs, and bar i's count is the first text
            // of pair i.
            int count = Integer.parseInt(bars.getDrawnTextEvent(bars.getTextHistoryCount() - 12 + 2 * i).text);
            if (count > 0) {
                // The first non-empty bar fixes the height per reading, and each later non-empty
                // bar must match it: a count of 2 must be twice as tall as a count of 1.
                scale = scale == 0 ? (bar.bottom - bar.top) / count : scale;
                assertEquals(scale * count, bar.bottom - bar.top, 0.01);
            }
            counts.append(i == 0 ? "" : " ").append(count);
        }
        return counts.toString();
    }
}
