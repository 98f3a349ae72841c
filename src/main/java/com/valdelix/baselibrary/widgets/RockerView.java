package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a base circle and a knob. X runs from 0 (left) to maxX (right) and Y from 0 (bottom)
 * to maxY (top); the centre is max / 2. The values are read by the control loop's thread.
 */
public class RockerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxX = 127;
    private int maxY = 127;
    private volatile int xv = 63;
    private volatile int yv = 63;
    private boolean centre = true; // spring back on release
    private boolean manual = true; // touch on

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The distance the knob's centre may travel from the base's centre. */
    private float range() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = range();
        paint.setColor(0x50FFFFFF);
        canvas.drawCircle(cx, cy, r * 1.5f, paint);
        paint.setColor(0xC0FFFFFF);
        canvas.drawCircle(cx - r + 2 * r * xv / maxX, cy + r - 2 * r * yv / maxY, r / 2, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!manual) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float r = range(), dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
                float d = (float) Math.hypot(dx, dy);
                // The knob stays inside the circle of radius r.
                if (d > r) {
                    dx = dx * r / d;
                    dy = dy * r / d;
                }
                // Truncation puts the middle at max / 2 (63 for 127).
                xv = (int) ((dx + r) * maxX / (2 * r));
                yv = (int) ((r - dy) * maxY / (2 * r));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (centre) toCentre();
                break;
        }
        invalidate();
        return true;
    }

    private void toCentre() {
        xv = maxX / 2;
        yv = maxY / 2;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getXV() {
        return xv;
    }

    public int getYV() {
        return yv;
    }

    public void setXV(int xv) {
        this.xv = xv;
    }

    public void setYV(int yv) {
        this.yv = yv;
    }

    /** On: the knob returns to the centre now and after every release. Off: it stays where left. */
    public void setCentre(boolean centre) {
        this.centre = centre;
        if (centre) {
            toCentre();
            invalidate();
        }
    }

    /** Off: touches are ignored (e.g. while gravity drives the knob). */
    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void refresh() {
        invalidate();
    }
}
