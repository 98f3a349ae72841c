package com.galvovo.tello.mode;

/**
 * Pairs a scale factor with a tracked rectangle. The rect array is stored as given, not copied.
 */
public class TrackResultBean {
    private float saleFactor;
    private int[] rect;

    public TrackResultBean(float saleFactor, int[] rect) {
        this.saleFactor = saleFactor;
        this.rect = rect;
    }

    public float getSaleFactor() {
        return saleFactor;
    }

    public void setSaleFactor(float saleFactor) {
        this.saleFactor = saleFactor;
    }

    public int[] getRect() {
        return rect;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }
}
