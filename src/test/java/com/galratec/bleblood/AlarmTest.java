/*
 * Robolectric tests that drive the alarm screens of MainActivity by clicks and check three records
 * together: the rows the list adapters show, the rows AlarmDBManager stores, and the alarms held
 * by the shadow AlarmManager. Ringing is checked by building ClockAlarmActivity from msg and flag
 * extras and reading its SimpleDialog, its mediaPlayer field and the shadow vibrator. The helpers
 * find screens among the main activity's fragments, so openAlarmTab must run before any screen
 * lookup.
 */
package com.galratec.bleblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galratec.alarmmanagerclock.AlarmManagerUtil;
import com.galratec.alarmmanagerclock.ClockAlarmActivity;
import com.galratec.alarmmanagerclock.SimpleDialog;
import com.galratec.bleblood.activity.MainActivity;
import com.galratec.bleblood.beens.AlertBeen;
import com.galratec.bleblood.db.AlarmDBManager;
import com.galratec.bleblood.fragment.AlertEditFragment;
import com.galratec.bleblood.fragment.AlertFragment;
import com.galratec.bleblood.fragment.AlertTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The host's part: the tone's media info, so MediaPlayer.create(ctx, R.raw.x) can play it
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void alarmsAddedInTheEditorAreListedSwitchedAndRing() throws Exception {
        openAlarmTab();
        addAlarm(7, 30, false);
        addAlarm(8, 45, true);
        // Saving returns to the alarm tab.
        assertTrue(screen(AlertTabFragment.class).isVisible());

        ListView list = (ListView) view(AlertTabFragment.class, R.id.alert_tab_list);
        assertEquals(2, list.getAdapter().getCount());
        // Times show as two-digit hours and minutes, and the label depends on whether pickMeasure
        // ran.
        assertEquals("07:30 Take medicine", rowText(list, 0));
        assertEquals("08:45 Measure blood pressure", rowText(list, 1));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // switch 07:30 off: stored off, its schedule cancelled
        row(list, 0).findViewById(R.id.item_isopen_button).performClick();
        // In the stored isOn, 1 marks an alarm off and 0 marks it on, as the second test's setup
        // shows.
        assertEquals(1, new AlarmDBManager(app).queryByTime("7", "30").getIsOn());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The alarm left is the 08:45 one, repeating each day.
        assertEquals(AlarmManager.INTERVAL_DAY, next.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));

        // Firing the scheduled intent must start ClockAlarmActivity; the screen is then built by
        // hand from that started intent.
        alarms.fireAlarm(next);
        AppRun.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockAlarmActivity.class.getName(), started.getComponent().getClassName());
        ClockAlarmActivity ring = Robolectric.buildActivity(ClockAlarmActivity.class, started).setup().get();
        SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
        assertEquals("Time to measure your blood pressure", text(dialog.findViewById(R.id.dialog_message)));
        // mediaPlayer is a private field, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(ring, "mediaPlayer");
        assertTrue(player.isPlaying());
        // An alarm saved from the editor rings with sound and no vibration.
        assertFalse(shadowOf(vibrator()).isVibrating());

        dialog.bt_confirm.performClick();
        // Confirming must release the player, which leaves it in the END state, and must finish
        // the screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(ring.isFinishing());
    }

    @Test
    public void eachRowSwitchesItsOwnAlarmWhenTwoShareATime() {
        AlarmDBManager db = new AlarmDBManager(app);
        for (int isOn : new int[]{0, 1}) { // ids 1 (on) and 2 (off), both at 07:30
            AlertBeen alarm = new AlertBeen();
            alarm.setHour(7);
            alarm.setMinute(30);
            alarm.setIsOn(isOn);
            alarm.setTips("服药");
            db.addData(alarm);
        }
        openAlarmTab();
        // Both rows staying at 1 shows the click turned id 1 off and left id 2 as it was.
        row((ListView) view(AlertTabFragment.class, R.id.alert_tab_list), 0).findViewById(R.id.item_isopen_button).performClick();
        assertEquals(1, db.queryById("1").getIsOn());
        assertEquals(1, db.queryById("2").getIsOn());
    }

    @Test
    public void editorRefusesATakenTimeEditsInPlaceAndDeletesWithItsSchedule() throws Exception {
        openAlarmTab();
        addAlarm(9, 5, false);
        addAlarm(9, 5, true);
        // The second save of 09:05 is refused with a toast and adds no row. The editor stays open,
        // so its title's left text backs out of it.
        assertEquals("Time is exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new AlarmDBManager(app).queryAllDatas().size());
        click(AlertFragment.class, R.id.title_left_text);
        addAlarm(10, 20, true);

        // a row of the edit list opens the editor on that alarm: its time is loaded, the label
        // alone changes (a CHANGEUI of another screen between), one row stays, scheduled once
        openRow(0);
        TimePicker picker = (TimePicker) view(AlertFragment.class, R.id.my_timepicler);
        assertEquals(9, (int) picker.getCurrentHour());
        assertEquals(5, (int) picker.getCurrentMinute());
        assertEquals("Take medicine", text(view(AlertFragment.class, R.id.tv_tag)));
        pickMeasure();
        sendChangeUi("title");
        click(AlertFragment.class, R.id.title_right_text);
        List<AlertBeen> rows = new AlarmDBManager(app).queryAllDatas();
        assertEquals(2, rows.size());
        assertEquals("血压测量", new AlarmDBManager(app).queryByTime("9", "5").getTips());
        // There are still two schedules, so editing replaces the alarm's schedule instead of
        // adding one.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // the editor's delete removes the row and its schedule
        openRow(1);
        // The picker read at the first opening must now show the second row's time, which is 09:05
        // again.
        assertEquals(9, (int) picker.getCurrentHour());
        sendChangeUi("title");
        click(AlertFragment.class, R.id.tv_alert_del);
        assertTrue(screen(AlertTabFragment.class).isVisible());
        assertEquals(1, new AlarmDBManager(app).queryAllDatas().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("10:20 Measure blood pressure", rowText((ListView) view(AlertTabFragment.class, R.id.alert_tab_list), 0));
    }

    @Test
    public void editListDeletesAtOnceByTheHolderAndAfterAskingByShowDel() throws Exception {
        openAlarmTab();
        addAlarm(6, 0, false);
        addAlarm(22, 15, true);
        click(AlertTabFragment.class, R.id.title_right_text);
        ListView list = (ListView) view(AlertEditFragment.class, R.id.alert_edit_list);

        View first = row(list, 0);
        // show_del only asks: nothing is deleted until the dialog's Delete text is clicked.
        first.findViewById(R.id.show_del).performClick();
        AppRun.idle();
        assertEquals(2, new AlarmDBManager(app).queryAllDatas().size());
        // The button is found by its text within the dialog's decor view.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        AppRun.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The holder deletes at once, with no dialog, and takes the schedule with it.
        row(list, 0).findViewById(R.id.holder).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new AlarmDBManager(app).queryAllDatas().size());
        assertEquals(0, alarms.getScheduledAlarms().size());

        click(AlertEditFragment.class, R.id.title_left_text);
        // Back on the tab, its list must reflect the deletes made in the edit list.
        assertEquals(0, ((ListView) view(AlertTabFragment.class, R.id.alert_tab_list)).getCount());
    }

    @Test
    public void ringingFollowsTheFlagAndStopsOnConfirm() {
        // flag 0: vibration only
        ClockAlarmActivity ring = ring("服药", 0);
        // Flag 0 creates no player at all, so the field stays null.
        assertNull(ReflectionHelpers.getField(ring, "mediaPlayer"));
        assertTrue(shadowOf(vibrator()).isVibrating());
        ((SimpleDialog) ShadowDialog.getLatestDialog()).bt_confirm.performClick();
        assertTrue(shadowOf(vibrator()).isCancelled());
        assertTrue(ring.isFinishing());

        // flag 2: sound and vibration, both stopped by the dialog's cancel too
        ring = ring("服药", 2);
        MediaPlayer player = ReflectionHelpers.getField(ring, "mediaPlayer");
        assertTrue(player.isPlaying());
        // The vibrator shadow is the one shared system service, so this checks that the second
        // ring starts it again after the first ring's cancel.
        assertTrue(shadowOf(vibrator()).isVibrating());
        ((SimpleDialog) ShadowDialog.getLatestDialog()).bt_cancel.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(vibrator()).isCancelled());
    }

    @Test
    public void backOnTheDialogClosesTheScreenWhoseEndStopsTheRinging() {
        Intent intent = new Intent(app, ClockAlarmActivity.class).putExtra("msg", "服药").putExtra("flag", 2);
        ActivityController<ClockAlarmActivity> ring = Robolectric.buildActivity(ClockAlarmActivity.class, intent).setup();
        MediaPlayer player = ReflectionHelpers.getField(ring.get(), "mediaPlayer");
        // Back goes to the dialog, not the activity. The checks come after destroy, so sound and
        // vibration may stop only when the screen ends.
        ShadowDialog.getLatestDialog().onBackPressed();
        AppRun.idle();
        assertTrue(ring.get().isFinishing());
        ring.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(vibrator()).isCancelled());
    }

    @Test
    public void alarmTextFollowsTheSavedLanguageElseTheSystem() {
        String[][] cases = {
                {"English ＞", "服药", "Medicine Remind Confirm"},
                {"English ＞", "血压测量", "Measurement Remind Confirm"},
                {"中文 ＞", "服药", "服药 提示 确定"},
                {"中文 ＞", "血压测量", "血压测量 提示 确定"},
                {null, "服药", "Time to take your medicine Reminder OK"},
        };
        for (String[] c : cases) {
            // Putting null removes the language key, which leaves the system language to choose
            // the texts.
            app.getSharedPreferences("Appmessege", Context.MODE_PRIVATE).edit().putString("language", c[0]).commit();
            // Each case builds a new activity and dialog with flag 1, and the latest dialog is the
            // one read.
            ring(c[1], 1);
            SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
            // The message, title and confirm label, joined by spaces.
            assertEquals(c[2], text(dialog.findViewById(R.id.dialog_message)) + " "
                    + text(dialog.findViewById(R.id.dialog_title)) + " " + text(dialog.bt_confirm));
        }
    }

    @Test
    public void aTimeOfDayThatHasPassedIsScheduledForTomorrow() {
        Calendar now = Calendar.getInstance();
        Calendar past = (Calendar) now.clone();
        // Going two minutes back puts the chosen minute wholly in the past whatever the seconds.
        // Near midnight it falls on the previous day, and either way the trigger must land within
        // the next day.
        past.add(Calendar.MINUTE, -2);
        AlarmManagerUtil.setAlarm(app, 0, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), 3, 0, "服药", 1);
        long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at > now.getTimeInMillis());
        assertTrue(at <= now.getTimeInMillis() + AlarmManager.INTERVAL_DAY);

        // Cancelling matches the 3 passed to setAlarm: 4 leaves the alarm in place, and 3 removes
        // it.
        AlarmManagerUtil.cancelAlarm(app, AlarmManagerUtil.ALARM_ACTION, 4);
        assertEquals(1, alarms.getScheduledAlarms().size());
        AlarmManagerUtil.cancelAlarm(app, AlarmManagerUtil.ALARM_ACTION, 3);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private void openAlarmTab() {
        // Stored in main, which every screen lookup reads.
        main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_alert);
    }

    /** Alarm tab → edit list → '+' → editor: sets the time and label and saves. */
    private void addAlarm(int hour, int minute, boolean measure) throws Exception {
        click(AlertTabFragment.class, R.id.title_right_text);
        // The minute is read before the click and compared again after the settle, so a clock that
        // turns over in between still passes. At 10:59, for example, the editor may show 59 or 00.
        int before = Calendar.getInstance().get(Calendar.MINUTE);
        click(AlertEditFragment.class, R.id.title_right);
        settle();
        // a new alarm starts at the current time
        TimePicker picker = (TimePicker) view(AlertFragment.class, R.id.my_timepicler);
        int shown = picker.getCurrentMinute();
        assertTrue(shown == before || shown == Calendar.getInstance().get(Calendar.MINUTE));
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        if (measure) {
            pickMeasure();
        }
        click(AlertFragment.class, R.id.title_right_text);
    }

    private void pickMeasure() {
        click(AlertFragment.class, R.id.tv_tag);
        // The popup's btn_english picks the measuring label, as the stored 血压测量 in the edit test
        // shows.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_english).performClick();
    }

    /** Alarm tab → edit list → a row. */
    private void openRow(int position) throws Exception {
        click(AlertTabFragment.class, R.id.title_right_text);
        ListView list = (ListView) view(AlertEditFragment.class, R.id.alert_edit_list);
        // The row view passed is built fresh by the adapter, not taken from the list's children.
        list.performItemClick(row(list, position), position, position);
        settle();
        assertTrue(screen(AlertFragment.class).isVisible());
    }

    /** A CHANGEUI of another screen (e.g. the title icons). */
    private void sendChangeUi(String tag) {
        // Used between opening the editor and saving or deleting, to check that the editor keeps
        // the alarm it opened.
        main.sendBroadcast(new Intent("com.galratec.bleblood.model.CHANGEUI").putExtra("tag", tag));
        AppRun.idle();
    }

    private ClockAlarmActivity ring(String msg, int flag) {
        Intent intent = new Intent(app, ClockAlarmActivity.class).putExtra("msg", msg).putExtra("flag", flag);
        // setup() runs the activity through create, start and resume, so the dialog and ringing
        // are already up when it returns.
        return Robolectric.buildActivity(ClockAlarmActivity.class, intent).setup().get();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** The editor's screens send their updates from threads after up to 500 ms. */
    private static void settle() throws InterruptedException {
        // A real sleep, 200 ms beyond the stated 500, because these updates come from other
        // threads rather than the looper.
        Thread.sleep(700);
        AppRun.idle();
    }

    private <T extends Fragment> T screen(Class<T> cls) {
        // Returns the first fragment of the wanted class; a missing screen fails the test with
        // that class's name.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError(cls.getName());
    }

    private View view(Class<? extends Fragment> cls, int id) {
        // Needs the fragment's view to exist, so the screen must already have been shown.
        return screen(cls).getView().findViewById(id);
    }

    private void click(Class<? extends Fragment> cls, int id) {
        view(cls, id).performClick();
        AppRun.idle();
    }

    private static View row(ListView list, int position) {
        // Passing null asks the adapter for a new row view. Clicks on it reach the listeners the
        // adapter sets, even though it is not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position) {
        View row = row(list, position);
        return text(row.findViewById(R.id.item_alert_time)) + " " + text(row.findViewById(R.id.item_alert_tag));
    }

    private static String text(View view) {
        // Fails with a ClassCastException on any view that is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /**
     * Searches depth-first in child order and returns the first TextView with exactly that text, a
     * Button included, or null if none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
