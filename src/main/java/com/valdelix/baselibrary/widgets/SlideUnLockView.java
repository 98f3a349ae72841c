/*
 * Draws a rounded track with a round thumb and lets the thumb be dragged along it. onTouchEvent
 * updates offset and invalidates, onDraw paints the thumb at that offset, and a release at the
 * right end resets the thumb and calls the listener.
 */
package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider: a track with a round thumb at its left. Dragging the thumb to the right end calls
 * OnUnLockListener.onSuccess(); on release the thumb returns to the start.
 */
public class SlideUnLockView extends View {

    public interface OnUnLockListener {
        void onSuccess();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnLockListener onUnLockListener;
    private float offset; // the thumb's distance from the start
    private float downX;

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content height is 48dp.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height is both the track's corner radius and the thumb's centre offset, so at
        // offset 0 the thumb sits flush left.
        float r = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFF616161);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFF2E7D32);
        canvas.drawCircle(offset + r, r, r * 0.85f, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a drag.
                if (event.getX() > getHeight()) return false;
                // Keeping the grab point makes the thumb follow the finger's motion instead of
                // jumping under it.
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0..width-height so the thumb stays inside the track; for a 300x48
                // view, a finger moved 380 px gives offset 252.
                offset = Math.max(0, Math.min(getWidth() - getHeight(), event.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never unlocks, and offset is reset before the listener runs.
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP && offset >= getWidth() - getHeight();
                offset = 0;
                if (unlocked && onUnLockListener != null) onUnLockListener.onSuccess();
                break;
        }
        invalidate();
        // Returning true keeps MOVE and UP coming to this view.
        return true;
    }
}
