package com.galvovo.tello.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tracking overlay over the video. It draws the selection box and the tracked box; while touch is
 * on, a drag draws a new selection box and its release hands the box's corners, in view (screen)
 * pixels, to the listener. Setters are called on the main thread.
 */
public class FollowView extends View {

    public interface OnFollowListener {
        void follow(int left, int top, int right, int bottom);

        void reFollow();
    }

    // A drag smaller than this on either side is taken as a tap and selects nothing.
    private static final int MIN_SIZE = 20;
    private final Paint drawPaint = new Paint();
    private final Paint followPaint = new Paint();
    private Rect drawRect;
    private Rect followRect;
    private boolean showDrawRect;
    private boolean touch;
    // Set once a box has been handed to follow(), until a new drag or cleanView().
    private boolean following;
    private int startX, startY;
    private OnFollowListener onFollowListener;

    public FollowView(Context context) {
        super(context);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(4);
        drawPaint.setColor(Color.WHITE);
        followPaint.setStyle(Paint.Style.STROKE);
        followPaint.setStrokeWidth(6);
        followPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDrawRect && drawRect != null) {
            canvas.drawRect(drawRect, drawPaint);
        }
        if (followRect != null) {
            canvas.drawRect(followRect, followPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) {
            return false;
        }
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new selection replaces the box being tracked.
                if (following || followRect != null) {
                    following = false;
                    followRect = null;
                    if (onFollowListener != null) {
                        onFollowListener.reFollow();
                    }
                }
                startX = x;
                startY = y;
                drawRect = new Rect(x, y, x, y);
                showDrawRect = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (drawRect == null) {
                    return false;
                }
                drawRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                if (event.getActionMasked() == MotionEvent.ACTION_UP && onFollowListener != null
                        && drawRect.width() >= MIN_SIZE && drawRect.height() >= MIN_SIZE) {
                    following = true;
                    onFollowListener.follow(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setDrawRect(Rect rect) {
        drawRect = rect;
        invalidate();
    }

    public void setShowDrawRect(boolean show) {
        showDrawRect = show;
        invalidate();
    }

    public void setFollowRect(Rect rect) {
        followRect = rect;
        invalidate();
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    /**
     * Clears both boxes.
     */
    public void cleanView() {
        drawRect = null;
        followRect = null;
        following = false;
        invalidate();
    }

    public void setOnFollowListener(OnFollowListener listener) {
        onFollowListener = listener;
    }
}
