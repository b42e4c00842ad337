package com.galratec.bleblood;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratec.bleblood.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher and prints the texts the main screen shows.
 * Run it as the README says; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity main = AppRun.start();
        // lets the main looper deliver the weather answers, if a server gives them, for up to 5 s
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !main.findViewById(R.id.view_get_weather).isEnabled(); AppRun.idle()) {
            Thread.sleep(50);
        }
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
