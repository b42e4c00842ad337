/*
 * Tests the More tab's settings and what follows from them: the language choice that relaunches
 * the app, the unit and user switches, the emergency contact picked through a stub Contacts
 * provider, the knowledge page, feedback, and the SMS the result screen sends. Settings are
 * checked in the Appmessege preferences. The result screen is fed either by a stub monitor through
 * the link service or by writing the newest reading straight into the shownewdata preferences.
 * Waits on the app's worker threads poll with a 5 s deadline and idle the main looper between
 * checks.
 */
package com.galratec.bleblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.TextView;

import com.galratec.bleblood.activity.AboutActivity;
import com.galratec.bleblood.activity.BloodKnowledgeActivity;
import com.galratec.bleblood.activity.MainActivity;
import com.galratec.bleblood.activity.PressureActivity;
import com.galratec.bleblood.activity.SplashActivity;
import com.galratec.bleblood.model.BluetoothLeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubs.ContactsStub;
import stubs.MonitorStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Registered under the Contacts authority before each test, so the app's pick results resolve
     * against the rows the test adds.
     */
    private ContactsStub contacts;

    @Before
    public void contactsApp() {
        contacts = Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void theMoreTabsSettingsChangeWhatTheAppShows() throws Exception {
        // One 150/95 reading from now; the user switch later makes it arrive again for user 2.
        new MonitorStub("00:11:22:33:44:77").reading(150, 95, 80, Calendar.getInstance(), false);
        MainActivity main = AppRun.start();
        // The link service the app asked for at launch is created here, as startLinkService in the
        // measuring tests does.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BluetoothLeService.class, service).create().startCommand(0, 1);
        AppRun.idle();
        AppRun.tab(main, R.id.main_tab_more);
        // the link's CHANGEUI keeps the user that nothing chose yet: user 1
        assertEquals("User 1", text(main, R.id.tb_user));
        assertEquals("English ＞", text(main, R.id.btn_language));

        // language: Chinese restarts the app through the launcher
        main.findViewById(R.id.btn_language).performClick();
        // Choosing Chinese finishes MainActivity and starts SplashActivity, whose two-second delay
        // is run off before following on to the new main screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_chinese).performClick();
        assertTrue(main.isFinishing());
        SplashActivity splash = AppRun.follow(main, SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main = AppRun.follow(splash, MainActivity.class);
        assertEquals("更多", text(main, R.id.main_tab_more));
        assertEquals("中文 ＞", text(main, R.id.btn_language));
        assertEquals("用户1", text(main, R.id.tb_user));

        // unit: home follows at once
        main.findViewById(R.id.tb_unit).performClick();
        AppRun.idle();
        // The unit is stored as kpa, and home's newest field shows kPa at once, without a restart.
        assertEquals("kpa", settings().getString("unit", null));
        assertEquals("0.0/0.0kPa ", text(main, R.id.tv_show_new_data1));

        // user: the monitor's readings come again for user 2; the switch rests for a second
        TextView user = main.findViewById(R.id.tb_user);
        user.performClick();
        // The switch is disabled at once and enabled again later by a worker, which waitFor below
        // waits out.
        assertFalse(user.isEnabled());
        AppRun.idle();
        assertEquals("user2", settings().getString("user", null));
        assertEquals("用户2", user.getText().toString());
        // The reading comes back in kPa: 150/7.5 = 20.0 and 95/7.5 ≈ 12.7.
        assertEquals("20.0/12.7kPa ", text(main, R.id.tv_show_new_data1));
        waitFor(user::isEnabled);

        // emergency contact, picked in the Contacts app
        main.findViewById(R.id.view_contact).performClick();
        // The contact button asks the Contacts app for a pick, with a result expected back.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // The stub hands back a contact URI with two numbers, and the first is the one saved as
        // phonenum.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(contacts.add("Anna", "5550100", "5550199")));
        assertEquals("Anna", text(main, R.id.tv_contacts_name));
        assertEquals("5550100", settings().getString("phonenum", null));
        // Clearing the started intents leaves the about screen's intent as the next one follow()
        // reads.
        shadowOf(main).clearNextStartedActivities();

        // about and knowledge (the Chinese page now)
        main.findViewById(R.id.view_about).performClick();
        AppRun.follow(main, AboutActivity.class);
        main.findViewById(R.id.view_blood_knowledge).performClick();
        // With Chinese chosen, the knowledge screen loads blood.html, not the English bloode.html.
        assertEquals("file:///android_asset/blood.html", page(AppRun.follow(main, BloodKnowledgeActivity.class)));

        // the reading's result screen texts the contact in kPa
        AppRun.tab(main, R.id.main_tab_home);
        main.findViewById(R.id.btn_pressure_blood).performClick();
        // main was reassigned above, so the lambda needs this copy that never changes.
        MainActivity home = main;
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        PressureActivity result = AppRun.follow(main, PressureActivity.class);
        result.findViewById(R.id.btn_send).performClick();
        Intent sms = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100", sms.getDataString());
        // The text is in Chinese and in kPa, and carries the mild-hypertension band for 150/95.
        assertEquals("我的血压：收缩压20.0kPa，舒张压12.7kPa.轻度高血压，请坚持测量并咨询医生。",
                sms.getStringExtra("sms_body"));
    }

    @Test
    public void theSmsTellsTheLevelBandInTheUnitInUse() {
        settings().edit().putString("phonenum", "5550100").commit();
        // Each reading aims at one band; 185/90 and 120/112 both give sms_3, so either value alone
        // can raise the band.
        int[][] readings = {{185, 90}, {120, 112}, {165, 90}, {150, 80}, {135, 70}, {125, 70}, {110, 70}, {95, 55}};
        int[] advice = {R.string.sms_3, R.string.sms_3, R.string.sms_4, R.string.sms_5, R.string.sms_6,
                R.string.sms_7, R.string.sms_8, R.string.sms_9};
        // kPa figures are the mmHg value divided by 7.5, to one decimal: 185 gives 24.7 and 112
        // gives 14.9.
        String[] kpa = {"24.7kPa, diastolic 12.0", "16.0kPa, diastolic 14.9", "22.0kPa, diastolic 12.0",
                "20.0kPa, diastolic 10.7", "18.0kPa, diastolic 9.3", "16.7kPa, diastolic 9.3",
                "14.7kPa, diastolic 9.3", "12.7kPa, diastolic 7.3"};
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < readings.length; i++) {
            String level = app.getString(advice[i]);
            // The unit is set again before each send, so every reading is checked in both units.
            settings().edit().putString("unit", "mmgh").commit();
            assertEquals("My blood pressure: systolic " + readings[i][0] + "mmHg, diastolic " + readings[i][1]
                    + "mmHg." + level, sms(readings[i]).getStringExtra("sms_body"));
            settings().edit().putString("unit", "kpa").commit();
            assertEquals("My blood pressure: systolic " + kpa[i] + "kPa." + level, sms(readings[i]).getStringExtra("sms_body"));
        }

        // With no phonenum stored, send opens nothing and shows a toast instead.
        settings().edit().remove("phonenum").commit();
        assertNull(sms(readings[0]));
        assertEquals(app.getString(R.string.not_hava_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knowledgeShowsThePageOfTheChosenLanguage() throws Exception {
        BloodKnowledgeActivity english = Robolectric.buildActivity(BloodKnowledgeActivity.class).setup().get();
        // Nothing stored for the language gives the English page.
        assertEquals("file:///android_asset/bloode.html", page(english));
        english.findViewById(R.id.tv_btn_back).performClick();
        assertTrue(english.isFinishing());
        // the stored choice alone chooses Chinese too
        settings().edit().putString("language", "中文 ＞").commit();
        assertEquals("file:///android_asset/blood.html",
                page(Robolectric.buildActivity(BloodKnowledgeActivity.class).setup().get()));
        // Both pages are read from the assets as UTF-8 and must mention 180.
        for (String asset : new String[]{"blood.html", "bloode.html"}) {
            assertTrue(new String(english.getAssets().open(asset).readAllBytes(), "UTF-8").contains("180"));
        }
    }

    @Test
    public void failedPicksAndFeedbackSayWhy() {
        MainActivity main = AppRun.start();
        AppRun.tab(main, R.id.main_tab_more);
        String noContact = main.getString(R.string.not_choose_contact);
        // a contact without a phone row, then a cancelled pick: nothing is saved
        main.findViewById(R.id.view_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contacts.add("Bob")));
        assertEquals(noContact, ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.view_contact).performClick();
        // Resetting first makes the next check see a toast from the cancelled pick and not the
        // earlier one.
        ShadowToast.reset();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(noContact, ShadowToast.getTextOfLatestToast());
        // Neither failed pick saved a name or a number.
        assertEquals("", text(main, R.id.tv_contacts_name));
        assertNull(settings().getString("phonenum", null));

        // feedback: an e-mail chooser, or the toast where nothing can take it
        main.findViewById(R.id.view_feedback).performClick();
        // Feedback opens a chooser whose wrapped intent is a mailto address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@vendor.example", mail.getDataString());
        // With activity checking on, an intent that no activity resolves fails to start, and the
        // app answers with the can_not_find toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.view_feedback).performClick();
        assertEquals(main.getString(R.string.can_not_find), ShadowToast.getTextOfLatestToast());
    }

    /** The result screen's send for a stored newest reading; null when it opened nothing. */
    private static Intent sms(int[] reading) {
        // The result screen reads its reading from shownewdata, so writing these keys gives each
        // send a fresh newest reading.
        RuntimeEnvironment.getApplication().getSharedPreferences("shownewdata", Context.MODE_PRIVATE).edit()
                .putString("Sys", String.valueOf(reading[0])).putString("Dia", String.valueOf(reading[1]))
                .putString("PR", "70").putString("ArrhythmiaLogo", "0").commit();
        ActivityController<PressureActivity> result = Robolectric.buildActivity(PressureActivity.class).setup();
        result.get().findViewById(R.id.btn_send).performClick();
        Intent sms = shadowOf(result.get()).getNextStartedActivity();
        result.destroy(); // the measuring screen is closed again (PressureActivity.isInPreAty)
        return sms;
    }

    private static SharedPreferences settings() {
        // The app keeps its settings (unit, user, language, phonenum) in this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
    }

    private static String page(BloodKnowledgeActivity knowledge) {
        // The last URL loaded shows which page the knowledge screen chose.
        return shadowOf((WebView) knowledge.findViewById(R.id.blood_knowledge)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the app's worker threads have done what is waited for. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Stops after 5 s at the latest, and the assertion after the loop then fails.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            AppRun.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
