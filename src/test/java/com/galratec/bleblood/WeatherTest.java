/*
 * Runs the app against the WeatherServer stub, which is started on a free loopback port before
 * each test; the weather.url system property points the app at it. Tests cover the home panel and
 * WeatherActivity in English and Chinese, error answers, a slow daily answer combined with pause
 * and resume, and an empty result list. front() can place a second server between the app and the
 * stub to delay or replace answers. Answers arrive from other threads, so waitFor and sleepIdle
 * sleep in real time while advancing Robolectric's main looper; waitFor fails after 8 s.
 */
package com.galratec.bleblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratec.bleblood.activity.MainActivity;
import com.galratec.bleblood.activity.WeatherActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.WeatherServer;

/** Job 7: home's weather panel and the weather screen, read from the stand-in of the weather API. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * JUnit creates a new instance for each test, so front stays null unless that test called
     * front().
     */
    private HttpServer server, front;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and getAddress() reads it back to build the
        // URL.
        server = WeatherServer.start(0, "stubs/weather-data.properties");
        System.setProperty("weather.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Clearing the property keeps the next test from inheritting a URL to a stopped server;
        // stop(0) closes at once without waiting for open exchanges.
        System.clearProperty("weather.url");
        server.stop(0);
        if (front != null) {
            front.stop(0);
        }
    }

    @Test
    public void homePanelAndWeatherScreenShowTheServersWeatherInBothLanguages() {
        // Columns of each run: the language preference value, city, condition text, wind
        // direction, sport advice, dressing advice, day-2 text and day-3 text, read by index
        // below. Temperatures and icon codes are the same in both languages, so they are asserted
        // as literals.
        String[][] runs = {
                {"English ＞", "Shenzhen", "Cloudy", "SE", "Good.Fine weather for exercise outdoors.",
                        "Warm.T-shirt and thin trousers are fine today.", "Light rain", "Sunny"},
                {"中文 ＞", "深圳", "多云", "东南", "适宜.天气较好，适合户外运动。",
                        "舒适.建议穿短袖衬衫和薄长裤。", "小雨", "晴"}};
        for (String[] run : runs) {
            // commit() writes synchronously, so the language is stored before AppRun.start creates
            // the activity.
            RuntimeEnvironment.getApplication().getSharedPreferences("Appmessege", Context.MODE_PRIVATE)
                    .edit().putString("language", run[0]).commit();
            MainActivity main = AppRun.start();
            // view_get_weather becoming enabled is taken as the sign that home's answers have
            // arrived.
            waitFor(() -> main.findViewById(R.id.view_get_weather).isEnabled());
            assertEquals(run[1], text(main, R.id.main_tab_fragment_tv_city));
            assertEquals(run[2], text(main, R.id.main_tab_code));
            assertEquals("21~28℃", text(main, R.id.main_tab_high_low));
            assertEquals(main.getString(R.string.weather_sport) + run[4], text(main, R.id.main_tab_sports));

            main.findViewById(R.id.view_get_weather).performClick();
            WeatherActivity weather = AppRun.follow(main, WeatherActivity.class);
            waitFor(() -> text(weather, R.id.tv_sport).length() > 0);
            assertFalse(weather.isFinishing());
            assertEquals(run[1], text(weather, R.id.tv_city));
            assertEquals(R.mipmap.w4, icon(weather, R.id.iv_big_map));
            assertEquals("26℃", text(weather, R.id.tv_now_temperature));
            assertEquals("21~28℃", text(weather, R.id.tv_now_high_low));
            assertEquals(run[2], text(weather, R.id.tv_now_text));
            // Direction, wind scale and a localized suffix are joined with nothing between them,
            // e.g. "SE" + "3" + weather_wind.
            assertEquals(run[3] + "3" + weather.getString(R.string.weather_wind), text(weather, R.id.tv_now_wind_direction));
            // The stub dates entry n as LocalDate.now().plusDays(n), so the expected dates are
            // computed from today in the same way.
            LocalDate today = LocalDate.now();
            assertEquals(today.toString(), text(weather, R.id.tv_daily_day1));
            assertEquals(today.plusDays(1).toString(), text(weather, R.id.tv_daily_day2));
            assertEquals(today.plusDays(2).toString(), text(weather, R.id.tv_daily_day3));
            // Icons are compared by the resource id their drawable was created from, which
            // Robolectric's drawable shadow records.
            assertEquals(R.mipmap.w4, icon(weather, R.id.iv_daily_day1));
            assertEquals(R.mipmap.w13, icon(weather, R.id.iv_daily_day2));
            assertEquals(R.mipmap.w0, icon(weather, R.id.iv_daily_day3));
            assertEquals(run[2] + "\n21~28℃", text(weather, R.id.tv_daily_day1_1));
            assertEquals(run[6] + "\n20~25℃", text(weather, R.id.tv_daily_day2_2));
            assertEquals(run[7] + "\n22~30℃", text(weather, R.id.tv_daily_day3_3));
            assertEquals(run[5], text(weather, R.id.tv_dressing));
            assertEquals(run[4], text(weather, R.id.tv_sport));
        }
    }

    @Test
    public void errorAnswersLeaveHomePanelShutAndCloseTheWeatherScreen() {
        // Puts /v0 in front of every path the app asks for, so no request matches a path the stub
        // serves, and each answer is a 404 with only a status field.
        System.setProperty("weather.url", System.getProperty("weather.url") + "/v0");
        MainActivity main = AppRun.start();
        // Built directly rather than through a click, because home's panel stays disabled in this
        // case; setup() runs the activity up to resumed.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        waitFor(weather::isFinishing);
        // Because sleepIdle moves the looper clock forward with real time, delayed posts also come
        // due while this wait runs.
        sleepIdle(6000); // the screen's timed requests and readers run out
        assertFalse(main.findViewById(R.id.view_get_weather).isEnabled());
        assertEquals("", text(main, R.id.main_tab_fragment_tv_city));
        assertEquals("", text(weather, R.id.tv_city));
    }

    @Test
    public void aSlowAnswerAndAPauseStillFillTheWeatherScreen() throws Exception {
        front(1500, null); // the daily forecast answers after the life suggestion
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        // The pause and resume happen while the delayed daily answer is still pending.
        WeatherActivity weather = controller.pause().resume().get();
        // Also stops on finishing, so a screen that closes fails at the assertion below instead of
        // timing out.
        waitFor(() -> text(weather, R.id.tv_sport).length() > 0 || weather.isFinishing());
        assertFalse(weather.isFinishing());
        assertEquals("Shenzhen", text(weather, R.id.tv_city));
        assertEquals("Light rain\n20~25℃", text(weather, R.id.tv_daily_day2_2));
        assertEquals("Good.Fine weather for exercise outdoors.", text(weather, R.id.tv_sport));
        // getShownDialogs lists every dialog shown during the run; once the data is in, none may
        // still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void emptyResultsNeitherCrashHomeNorLeaveTheWeatherScreenBlocked() throws Exception {
        // Every path gets this body, so each request succeeds with an empty results list.
        front(0, "{\"results\":[]}");
        MainActivity main = AppRun.start();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        waitFor(weather::isFinishing);
        sleepIdle(500); // home's life suggestion, asked for 2 s after the daily forecast
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(main, R.id.main_tab_fragment_tv_city));
    }

    /**
     * Puts a server in front of the stand-in and points the app at it: it answers {@code body} if
     * given, else the stand-in's answer, the daily forecast's after {@code dailyDelay} ms.
     */
    private void front(long dailyDelay, String body) throws IOException {
        // Captures the stub's URL before this method points the property at front.
        String behind = System.getProperty("weather.url");
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a delayed daily request run alongside the other requests; without an
        // executor, HttpServer handles exchanges on its single dispatcher thread.
        front.setExecutor(Executors.newCachedThreadPool());
        front.createContext("/", exchange -> {
            // With a fixed body, every path gets it with status 200 and no Content-Type header.
            byte[] answer = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            if (answer == null) {
                if (exchange.getRequestURI().getPath().equals("/weather/daily.json")) {
                    try {
                        Thread.sleep(dailyDelay);
                    } catch (InterruptedException e) {
                        // The handler may only throw IOException, so the interruption is wrapped.
                        throw new IOException(e);
                    }
                }
                // getRequestURI() includes the query, so the stub receives the same language, unit
                // and location parameters.
                URLConnection connection = new URL(behind + exchange.getRequestURI()).openConnection();
                exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
                answer = connection.getInputStream().readAllBytes();
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        front.start();
        // Set last, so behind still holds the stub's address.
        System.setProperty("weather.url", "http://127.0.0.1:" + front.getAddress().getPort());
    }

    /** Lets the main looper deliver the answers until the condition holds (at most 8 s). */
    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any idling, so a condition that is already true returns
        // at once; otherwise each round checks the deadline and then sleeps and idles for 50 ms.
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean(); sleepIdle(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Sleeps and lets the main looper's clock follow, as a device's would. */
    private static void sleepIdle(long millis) {
        // Each step runs due looper tasks, sleeps min(50, millis) of real time, then advances the
        // looper clock by the same amount. A final idle runs once the time is up. For 500 ms this
        // makes about 10 steps, and millis 0 only idles once.
        for (long end = System.currentTimeMillis() + millis; ; ) {
            AppRun.idle();
            if (System.currentTimeMillis() >= end) {
                return;
            }
            try {
                Thread.sleep(Math.min(50, millis));
            } catch (InterruptedException e) {
                // Rethrown unchecked so that callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis)));
        }
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
