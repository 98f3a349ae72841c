/*
 * Reads and writes a private SharedPreferences file holding the aircraft's last location, whether
 * to show help, and the chosen locale. Every instance opens the same file, and writes use commit,
 * which blocks until the write finishes.
 */
package com.galvovo.tello.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private SharedPreferences sharedPreferences;
    private static String SP_NAME = "default_config";
    private static String PLANE_LAST_LONGITUDE = "planeLastLongitude";
    private static String PLANE_LAST_LATITUDE = "planeLastLatitude";

    private static String SHOW_HELP = "showHelp";

    public SPUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean savePlaneLastLocation(double lon, double lat) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // SharedPreferences has no double setter, so each value is stored as its exact 64-bit
        // pattern and restored with longBitsToDouble.
        edit.putLong(PLANE_LAST_LONGITUDE, Double.doubleToRawLongBits(lon));
        edit.putLong(PLANE_LAST_LATITUDE, Double.doubleToRawLongBits(lat));
        return edit.commit();
    }

    public double[] getPlaneLastLocation() {
        // Missing keys read as bits 0, which decode to 0.0, so an unsaved location comes back as
        // {0.0, 0.0} in longitude, latitude order.
        long lonBits = sharedPreferences.getLong(PLANE_LAST_LONGITUDE, 0);
        long latBits = sharedPreferences.getLong(PLANE_LAST_LATITUDE, 0);
        double lon = Double.longBitsToDouble(lonBits);
        double lat = Double.longBitsToDouble(latBits);
        return new double[]{lon, lat};
    }

    public void saveShowHelp(boolean show) {
        sharedPreferences.edit().putBoolean(SHOW_HELP, show).commit();
    }

    public boolean isShowHelp() {
        // Help is shown by default until saveShowHelp(false) has been committed.
        return sharedPreferences.getBoolean(SHOW_HELP, true);
    }

    public boolean saveLocale(int type) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(LanguageUtils.SET_LOCALE, type);
        return edit.commit();
    }

    public int getLocale() {
        return sharedPreferences.getInt(LanguageUtils.SET_LOCALE, 0);
    }

}
