package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** The bitmap scaled (filtered) to width x height; the source is left as it is. */
    public static Bitmap resize(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
