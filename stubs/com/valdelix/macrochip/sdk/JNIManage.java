/*
 * Stand-in for the native tracking and hand-gesture library.
 * Tracking holds the box it was given while following, and has none otherwise. detectHand reads
 * the gesture from the frame's first byte: 1 is the photo gesture, 2 the video gesture, anything
 * else none (-1).
 */
package com.valdelix.macrochip.sdk;

import java.util.Arrays;

public class JNIManage {

    private static String handFilePath;
    /** Held box {left, top, width, height} and the height of the frame it is in. */
    private static final int[] box = new int[4];
    private static int frameHeight;

    public static void initHandFilePath(String path) {
        handFilePath = path;
    }

    /**
     * While follow is set, holds the box with corners followData; with follow off there is no box.
     * Writes the box to resultRect as {left, top, width, height}, all zero without one. Answers
     * whether the target is lost, which it never is.
     */
    public static boolean setYUVData(byte[] yuv, int w, int h, int[] resultRect, boolean follow, int[] followData) {
        if (follow) {
            box[0] = followData[0];
            box[1] = followData[1];
            box[2] = followData[2] - followData[0];
            box[3] = followData[3] - followData[1];
            frameHeight = h;
        } else {
            Arrays.fill(box, 0);
        }
        System.arraycopy(box, 0, resultRect, 0, 4);
        return false;
    }

    /** The held box's height over the frame height. */
    public static float getCurrentScaleFactor() {
        return frameHeight == 0 ? 0 : (float) box[3] / frameHeight;
    }

    public static int detectHand(byte[] yuv, int w, int h) {
        return yuv[0] == 1 || yuv[0] == 2 ? yuv[0] : -1;
    }
}
