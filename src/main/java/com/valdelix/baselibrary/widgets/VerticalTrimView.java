/*
 * Draws a vertical trim control: a ball over a track image, moved one step up or down by the top
 * and bottom buttons within a min to max range. The integer position is the model, and each click
 * moves it one step within range and shifts the ball by stepSize pixels. Holding a button past a
 * long click repeats the move every 100 ms until release. Layout derives stepSize from the track
 * height and places the ball from the position, and an optional click sound plays on taps, with a
 * separate sound at the centre.
 */
package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;

public class VerticalTrimView extends RelativeLayout {


    private int size = 0; //可用高度
    private int stepSize = 0; //每一步移动的像素
    private int centrePosition = 0;//中间位置
    private int position = 0;//当前位置
    private int mMin; //最小值
    private int mMax; //最大值


    private boolean topLongClick = false; //上方按钮长按
    private boolean bottomLongClick = false;//下方按钮长按
    private Handler handlerLongClick = new Handler();
    /**
     * Runs only while a button is held: it moves at most one step per run, plays no sound, stops
     * at the range ends, and reposts itself every 100 ms until a touch up or cancel removes it.
     */
    private Runnable runnableLongClick = new Runnable() {
        @Override
        public void run() {
            if (topLongClick) {
                if (position > mMin) {
                    position--;
                    mBallIv.setY(mBallIv.getY() - stepSize);
                }
            } else if (bottomLongClick) {
                if (position < mMax) {
                    position++;
                    mBallIv.setY(mBallIv.getY() + stepSize);
                }
            }
            handlerLongClick.postDelayed(this, 100);
        }
    };
    private CustomButton mTopBtn;
    private CustomButton mBottomBtn;
    private ImageView mBackgroundIv;
    private ImageView mBallIv;


    private int soundClick;
    private int soundCentre;

    public VerticalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_vertical_trim, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalTrimView);
        mMin = ta.getInt(R.styleable.VerticalTrimView_min, 0);
        mMax = ta.getInt(R.styleable.VerticalTrimView_max, 32);
        // Starts at the midpoint; for example, the defaults 0 and 32 give 16, which matches the
        // centre computed in onLayout, so the ball starts with no offset.
        position = (mMax + mMin) / 2;
        int buttonHeight = (int) ta.getDimension(R.styleable.VerticalTrimView_button_height, ViewUtils.dp2px(context, 30));
        Drawable ballDrawable = ta.getDrawable(R.styleable.VerticalTrimView_ball);
        Drawable topBgDrawable = ta.getDrawable(R.styleable.VerticalTrimView_top_bg);
        Drawable bottomBgDrawable = ta.getDrawable(R.styleable.VerticalTrimView_bottom_bg);
        Drawable backgroundDrawable = ta.getDrawable(R.styleable.VerticalTrimView_background);
        // Recycled only after every attribute has been read.
        ta.recycle();

        mTopBtn = findViewById(R.id.top_btn);
        mBottomBtn = findViewById(R.id.bottom_btn);
        mBackgroundIv = findViewById(R.id.background_iv);
        mBallIv = findViewById(R.id.ball_iv);

        mBallIv.setImageDrawable(ballDrawable);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {

            mBackgroundIv.setBackground(backgroundDrawable);
            mTopBtn.setBackground(topBgDrawable);
            mBottomBtn.setBackground(bottomBgDrawable);
        } else {
            mBackgroundIv.setBackgroundDrawable(backgroundDrawable);
            mTopBtn.setBackgroundDrawable(topBgDrawable);
            mBottomBtn.setBackgroundDrawable(bottomBgDrawable);
        }

        mTopBtn.getLayoutParams().height = buttonHeight;
        mBottomBtn.getLayoutParams().height = buttonHeight;
        initListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        mTopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving up lowers the position, so the top button is bounded by the minimum, and
                // the ball's y drops by one step to match.
                if (position > mMin) {
                    position--;
                    mBallIv.setY(mBallIv.getY() - stepSize);
                    playSound();
                }
            }
        });
        mTopBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                topLongClick = true;
                handlerLongClick.post(runnableLongClick);
                // Sets the flag before posting, so the first run already moves up.
                return false;
            }
        });
        mTopBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release or cancel is the only thing that clears the flag and stops the repeat
                // loop; returning false lets click and long-click handling still see the event.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    topLongClick = false;
                    handlerLongClick.removeCallbacks(runnableLongClick);
                }
                return false;
            }
        });

        mBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < mMax) {
                    position++;
                    mBallIv.setY(mBallIv.getY() + stepSize);
                    playSound();
                }
            }
        });
        mBottomBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                bottomLongClick = true;
                handlerLongClick.post(runnableLongClick);
                return false;
            }
        });
        mBottomBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bottomLongClick = false;
                    handlerLongClick.removeCallbacks(runnableLongClick);
                }
                return false;
            }
        });
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        size = mBackgroundIv.getHeight();
        // Integer division: a 320 px track with a range of 0 to 32 gives 10 px per step, and any
        // leftover pixels go unused.
        stepSize = size / (mMax - mMin);
        // The position survives layout passes; the ball is placed to match it.
        centrePosition = (mMax + mMin) / 2;
        // Translation is recomputed from the position rather than added up. For example, position
        // 20 with centre 16 and 10 px steps gives +40 px, so repeated layouts do not make the ball
        // drift.
        mBallIv.setTranslationY((position - centrePosition) * stepSize);
    }

    public int getMax() {
        return mMax;
    }

    private void playSound() {
        // A zero click sound id turns sound off entirely, even when a centre sound is set.
        if (soundClick == 0) return;
        // centrePosition is filled in by onLayout, so the centre sound depends on a layout having
        // run.
        if (soundCentre != 0 && position == centrePosition) {
            SoundPoolUtil.play(getContext(), soundCentre);
        } else {
            SoundPoolUtil.play(getContext(), soundClick);
        }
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
