package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media file names and folders. Names come from the current time down to the millisecond, e.g.
 * VID_20240101_120000_123.mp4; the files themselves are written by the recorders.
 */
public class FileUtils {

    /** Asks the media scanner to index the file so galleries show it. */
    public static void refreshMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    public static String createVideoFile(String base) {
        return newPath(base, "VID_", ".mp4");
    }

    /** Recordings scaled to a chosen size get their own prefix. */
    public static String createVideoFileByScale(String base) {
        return newPath(base, "VID_SCALE_", ".mp4");
    }

    public static String createH264VideoFile(String base) {
        return newPath(base, "VID_", ".h264");
    }

    /** The folder the type 7 player saves pictures in: the media folder itself, so the album lists them. */
    public static String createMjImageDir(String base) {
        return createDir(base);
    }

    public static String createMjVideoDir(String base) {
        return createDir(base);
    }

    public static String createMjImageFileName() {
        return "IMG_" + now() + ".jpg";
    }

    public static String createMjVideoFileName() {
        return "VID_" + now() + ".mp4";
    }

    private static String newPath(String base, String prefix, String suffix) {
        return new File(createDir(base), prefix + now() + suffix).getPath();
    }

    private static String createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
