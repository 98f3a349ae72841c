package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The trajectory pad. The finger draws a route, kept as points one step apart; on release the
 * route is flown: every PERIOD ms the next point sets X/Y to the direction of travel (X 0 left ..
 * maxX right, Y 0 down .. maxY up, full deflection), as a stick would. Idle and after the last
 * point both are at the centre, max / 2.
 */
public class TrackView extends View {

    private static final int PERIOD = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<float[]> points = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float step;
    private int maxX = 127;
    private int maxY = 127;
    private volatile int xv = 63;
    private volatile int yv = 63;
    private int index; // the point being played; 0 while idle or drawing

    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            if (++index < points.size()) {
                float[] a = points.get(index - 1), b = points.get(index);
                xv = (int) (maxX / 2 + (b[0] - a[0]) / step * maxX / 2f);
                yv = (int) (maxY / 2f - (b[1] - a[1]) / step * maxY / 2f);
                handler.postDelayed(this, PERIOD);
            } else {
                stop();
            }
            invalidate();
        }
    };

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        step = 8 * density;
        paint.setStrokeWidth(3 * density);
    }

    private void stop() {
        handler.removeCallbacks(player);
        index = 0;
        points.clear();
        path.reset();
        xv = maxX / 2;
        yv = maxY / 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stop();
                points.add(new float[]{x, y});
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float[] last = points.get(points.size() - 1);
                float dx = x - last[0], dy = y - last[1], d = (float) Math.hypot(dx, dy);
                // Fills the stroke with points exactly one step apart, so each plays for equal time.
                for (int i = 1; i <= (int) (d / step); i++) {
                    points.add(new float[]{last[0] + dx * step * i / d, last[1] + dy * step * i / d});
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (points.size() > 1) {
                    handler.post(player);
                } else {
                    stop();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stop();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x30FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (index > 0) {
            float[] p = points.get(index);
            paint.setColor(0xFF2E7D32);
            canvas.drawCircle(p[0], p[1], step, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xC0FFFFFF);
        canvas.drawPath(path, paint);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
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
}
