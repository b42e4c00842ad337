package com.galratec.bleblood;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galratec.bleblood.activity.MainActivity;
import com.galratec.bleblood.activity.SplashActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The host's part in the tests: starts the app from its launcher and follows the activities it opens.
 */
public class AppRun {

    /** Opens SplashActivity, lets its delay pass and sets up the main screen it starts. */
    public static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = follow(splash, MainActivity.class);
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tab(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Sets up the activity that {@code from} started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }
}
