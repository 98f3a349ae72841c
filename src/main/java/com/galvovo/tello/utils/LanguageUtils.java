/*
 * Keeps the app's chosen locale in the static nowLocale and applies it to resources. applyChange
 * sets nowLocale and updates the given context's resources in place. wrapContext builds a new
 * context using nowLocale, which is still the system default until applyChange has run.
 */
package com.galvovo.tello.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {
    public static final int LOCALE_CHINA = 1;
    public static final int LOCALE_ENGLISH = 2;
    /**
     * SPUtils also uses this as the preference key for the saved locale choice.
     */
    public static String SET_LOCALE = "set_locale";
    // 系统默认语言
    private static Locale nowLocale = Locale.getDefault();

    /**
     * 高版本手机，attach
     *
     * @param context ..
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context wrapContext(Context context) {
        Resources res = context.getResources();
        Locale targetLocale = nowLocale;
        Configuration configuration = res.getConfiguration();
        configuration.setLocale(targetLocale);
        LocaleList localeList = new LocaleList(targetLocale);
        // This replaces the process-wide default locale list, not just this context's.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    /**
     * 设置语言
     *
     * @param context ..
     */
    public static void applyChange(Context context, int locale) {

        // Any value other than 1 picks English, including 0, which SPUtils.getLocale returns when
        // nothing was saved.
        if (locale == LOCALE_CHINA) {
            nowLocale = Locale.CHINA;
        } else {
            nowLocale = Locale.ENGLISH;
        }

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale targetLocale = nowLocale;
        // API 24 and later set a LocaleList; older versions assign the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(targetLocale);
            LocaleList localeList = new LocaleList(targetLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = targetLocale;
        }
        resources.updateConfiguration(configuration, metrics);
    }
}
