/*
 * Keeps an integer trim position and a ball image that mirrors it on the track. A tap steps once
 * through step(). A long press stores the direction in held and starts a runnable on the handler,
 * which steps until the touch listener sees the finger lift. onLayout derives the pixel step from
 * the background's width and the range, then places the ball from the position, so the ball always
 * follows the position.
 */
package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * The horizontal twin of VerticalTrimView: the left button lowers the position and the right
 * button raises it, one step per press (repeating every 100 ms while held), between mMin and mMax.
 */
public class HorizontalTrimView extends RelativeLayout {

    /**
     * Pixels per position unit, set in onLayout. It is zero before the first layout, so steps
     * taken then move only the position, and onLayout places the ball afterwards.
     */
    private int stepSize;
    private int centrePosition;
    /**
     * Volatile, so readers of getPosition on other threads see the latest step.
     */
    private volatile int position;
    private final int mMin;
    private final int mMax;
    private int held; // -1 left button held, 1 right button held
    private final Handler handlerLongClick = new Handler();
    private final Runnable runnableLongClick = new Runnable() {
        @Override
        public void run() {
            // Steps in the held direction and schedules itself again. Only the touch listener's
            // removeCallbacks ends the loop, so at either bound it keeps running but moves
            // nothing.
            step(held);
            handlerLongClick.postDelayed(this, 100);
        }
    };
    private final ImageView mBackgroundIv;
    private final ImageView mBallIv;
    private int soundClick;
    private int soundCentre;

    public HorizontalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_horizontal_trim, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalTrimView);
        mMin = ta.getInt(R.styleable.HorizontalTrimView_min, 0);
        mMax = ta.getInt(R.styleable.HorizontalTrimView_max, 32);
        // Starts centred: the default range 0 to 32 gives 16, and an odd span rounds down.
        position = (mMax + mMin) / 2;
        // button_height is the buttons' size along the track, their width here.
        int buttonWidth = (int) ta.getDimension(R.styleable.HorizontalTrimView_button_height, ViewUtils.dp2px(context, 30));
        mBackgroundIv = findViewById(R.id.background_iv);
        mBallIv = findViewById(R.id.ball_iv);
        mBallIv.setImageDrawable(ta.getDrawable(R.styleable.HorizontalTrimView_ball));
        mBackgroundIv.setBackground(ta.getDrawable(R.styleable.HorizontalTrimView_background));
        initButton(R.id.left_btn, ta.getDrawable(R.styleable.HorizontalTrimView_left_bg), -1, buttonWidth);
        initButton(R.id.right_btn, ta.getDrawable(R.styleable.HorizontalTrimView_right_bg), 1, buttonWidth);
        ta.recycle();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButton(int id, Drawable background, final int direction, int width) {
        View button = findViewById(id);
        button.setBackground(background);
        button.getLayoutParams().width = width;
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound plays only when the step moved the position, so taps at either end
                // stay silent.
                if (step(direction)) playSound();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                held = direction;
                handlerLongClick.post(runnableLongClick);
                // As in VerticalTrimView, the click still fires on release.
                return false;
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the button's own click and long-click handling still sees the
                // event; this listener only stops the repeat on lift or cancel.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    held = 0;
                    handlerLongClick.removeCallbacks(runnableLongClick);
                }
                return false;
            }
        });
    }

    /** Moves the position and the ball one step in direction (-1 or 1) if within range. */
    private boolean step(int direction) {
        int next = position + direction;
        // Direction 0 (nothing held) and moves past either bound are refused; for example, at 32
        // with max 32, a right step gives 33 and returns false.
        if (direction == 0 || next < mMin || next > mMax) return false;
        position = next;
        // Moves the ball relative to its current place; onLayout later recomputes its translation
        // from position, so both agree after any layout.
        mBallIv.setX(mBallIv.getX() + direction * stepSize);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Integer pixels per unit: a 320 px track over 0 to 32 gives 10 px, so position 20 with
        // centre 16 puts the ball 40 px right of centre.
        stepSize = mBackgroundIv.getWidth() / (mMax - mMin);
        centrePosition = (mMax + mMin) / 2;
        // The position survives layout passes; the ball is placed to match it.
        mBallIv.setTranslationX((position - centrePosition) * stepSize);
    }

    public int getMax() {
        return mMax;
    }

    private void playSound() {
        // Without a click sound nothing plays, even when a centre sound is set. The centre sound
        // replaces the click only when the step lands on centrePosition, which is 0 until the
        // first layout.
        if (soundClick == 0) return;
        SoundPoolUtil.play(getContext(), soundCentre != 0 && position == centrePosition ? soundCentre : soundClick);
    }

    public void setSoundClick(int soundClick) {
        this.soundClick = soundClick;
    }

    public void setSoundCentre(int soundCentre) {
        this.soundCentre = soundCentre;
    }

    public int getPosition() {
        return position;
    }
}
