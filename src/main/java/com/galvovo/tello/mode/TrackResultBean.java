/*
 * Holds one tracking result: a scale factor and a rectangle array. The array is stored and
 * returned as the same reference, so callers share it.
 */
package com.galvovo.tello.mode;

public class TrackResultBean {
    private float scaleFactor;
    private int[] rect;

    public TrackResultBean(float scaleFactor, int[] rect) {
        this.scaleFactor = scaleFactor;
        this.rect = rect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int[] getRect() {
        return rect;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }
}
