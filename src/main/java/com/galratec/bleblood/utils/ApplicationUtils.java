/*
 * Compares the language of the configuration's locale with a code, so region variants of Chinese
 * all count as zh, and a language other than zh or en makes both methods false.
 */
package com.galratec.bleblood.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Tells the language the system shows.
 */
public class ApplicationUtils {

    public static boolean isZh(Context context) {
        return getLocale(context).getLanguage().equals("zh");
    }

    public static boolean isEN(Context context) {
        return getLocale(context).getLanguage().equals("en");
    }

    /**
     * Reads the deprecated single locale field, which holds the configuration's primary locale.
     */
    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
