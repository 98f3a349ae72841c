package com.valdelix.baselibrary.utils;

import android.content.pm.ApplicationInfo;

import com.valdelix.baselibrary.base.BaseApplication;

public class AppUtils {

    /** True when the application is built debuggable. */
    public static boolean isDebug() {
        return (BaseApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
