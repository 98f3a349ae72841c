/*
 * Runs the main flight screen for a flying device. On-screen sticks, trims and buttons feed a
 * background loop that builds an 11-byte control packet about every 20 ms and writes it over UDP.
 * Device reports and decoded video frames come in through callbacks. Clicks, device reports and
 * worker threads all meet in one Handler, which runs timed pulses, countdowns, animations and the
 * tracking pipeline on the main thread. View tags and a few fields hold the state that both the UI
 * and the send loop read. Tracking maps between screen pixels and 1280x720 video pixels, averages
 * results over three samples, and feeds a calculation thread whose output replaces the sticks
 * while following is on.
 */
package com.galvovo.tello;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.GravityUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.HorizontalTrimView;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.sdk.JNIManage;
import com.galvovo.tello.app.MyApplication;
import com.galvovo.tello.mode.HintEnum;
import com.galvovo.tello.mode.TrackResultBean;
import com.galvovo.tello.thread.DetectorHandThread;
import com.galvovo.tello.thread.TrackCalculationThread;
import com.galvovo.tello.thread.TrackThread;
import com.galvovo.tello.utils.DataUtils;
import com.galvovo.tello.utils.SPUtils;
import com.galvovo.tello.view.FollowView;
import com.galvovo.tello.view.UnLockDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends BaseOpenGlActivity implements AnalysisListener {
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.altitude_hold_btn)
    CustomButton altitudeHoldBtn;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.background_iv)
    ImageView backgroundIv;
    @BindView(R.id.calibration_btn)
    CustomButton calibrationBtn;
    @BindView(R.id.fly_btn)
    CustomButton flyBtn;
    @BindView(R.id.forward_trim_layout)
    RelativeLayout forwardTrimLayout;
    @BindView(R.id.forward_vtv)
    VerticalTrimView forwardVtv;
    @BindView(R.id.function_btn)
    CustomButton functionBtn;
    @BindView(R.id.gravity_btn)
    CustomButton gravityBtn;
    @BindView(R.id.hand_btn)
    CustomButton handBtn;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.hint_cancel_btn)
    Button hintCancelBtn;
    @BindView(R.id.hint_layout)
    LinearLayout hintLayout;
    @BindView(R.id.hint_message_tv)
    TextView hintMessageTv;
    @BindView(R.id.ht_trim_layout)
    LinearLayout htTrimLayout;
    @BindView(R.id.land_btn)
    CustomButton landBtn;
    @BindView(R.id.left_right_htv)
    HorizontalTrimView leftRightHtv;
    @BindView(R.id.left_rv)
    RockerView leftRv;
    @BindView(R.id.more_btn)
    CustomButton moreBtn;
    @BindView(R.id.more_layout)
    LinearLayout moreLayout;
    @BindView(R.id.no_electricity_button)
    Button noElectricityButton;
    @BindView(R.id.no_electricity_iv)
    ImageView noElectricityIv;
    @BindView(R.id.no_electricity_layout)
    LinearLayout noElectricityLayout;
    @BindView(R.id.no_head_btn)
    CustomButton noHeadBtn;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.power_iv)
    ImageView powerIv;
    @BindView(R.id.power_tv)
    TextView powerTv;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.right_rv)
    RockerView rightRv;
    @BindView(R.id.rotate_htv)
    HorizontalTrimView rotateHtv;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    @BindView(R.id.speed_btn)
    CustomButton speedBtn;
    @BindView(R.id.stop_btn)
    CustomButton stopBtn;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.trajectory_btn)
    CustomButton trajectoryBtn;
    @BindView(R.id.trajectory_view)
    TrackView trajectoryView;
    @BindView(R.id.video_btn)
    CustomButton videoBtn;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    /**
     * Handler message codes private to this screen; the SwitchType, DetectorHandThread and
     * TrackThread codes handled in the same switch must not collide with them.
     */
    private static final int NOTIFY_CALIBRATION = 103001;
    private static final int NOTIFY_PHOTO = 103003;
    private static final int NOTIFY_CONTINUE_DETECTOR = 103004;
    private static final int NOTIFY_CANCEL_TRACK = 103005;
    private static final int NOTIFY_CANCEL_TRACK_RECT = 103006;
    private static final int NOTIFY_STOP_LONG_DISTANCE = 103007;
    private static final int NOTIFY_STOP_SURROUND = 103008;
    /**
     * Time of the last back press, compared against the next one for the two-press exit.
     */
    private long lastExitTime;
    /**
     * Set the first time tracking or hand detection is switched on, so setOutputVideo(true) runs
     * only once; nothing here clears it again.
     */
    private boolean isOutVideo = false;
    private GravityUtils gravityUtils;
    private DetectorHandThread detectorHandThread;
    /**
     * Time of the last photo actually taken, used for the 800 ms debounce in photograph().
     */
    private long mPhotographLastTime;
    private FollowView followView;
    /**
     * Video pixels per screen pixel: 1280 over the screen width and 720 over the screen height,
     * with 0 meaning not computed yet. Example: a 1920x1080 screen gives 0.667 on each axis, so
     * video x 640 maps to screen x 960.
     */
    private double coefficientX = 0, coefficientY = 0;
    /**
     * Sliding window of recent tracking results. TRACK_RESULT averages it once it holds three
     * entries and then drops the oldest, so it holds two between results.
     */
    private List<TrackResultBean> resultRectList = new ArrayList<>();
    private TrackThread trackThread;
    private TrackCalculationThread trackCalculationThread;
    /**
     * True while following is on. The send loop then takes vertical, distance and rotation values
     * from trackCalculationThread, and each TRACK_RESULT re-arms a 1 s watchdog that turns it off.
     */
    private boolean sendTrackData = false;
    private SPUtils spUtils;
    /**
     * Lowest battery percentage seen so far. It only goes down, and a low-voltage report caps it
     * at 20.
     */
    private int lessBattery = 100;
    /**
     * Flags for the two special flight modes. The send loop reads longDistance directly, and both
     * flags pick the mode index passed to FlyModeActivity.
     */
    private boolean longDistance = false, surround = false;
    /**
     * Fields packed into bytes 6 and 9 of every control packet by SendControlThread. mSpeedValue
     * is 0 to 2, and the others are 0 or 1.
     */
    private int m360RollValue;
    private int mSpeedValue;
    private int mCalibrationValue;
    private int mNoHeadValue;
    private int mStopValue;
    private int mToFlyValue;
    private int mToLandValue;
    /**
     * Started once after the first layout pass and stopped in onDestroy.
     */
    private SendControlThread mSendControlThread;
    /**
     * When checked, the send loop takes right-stick X from seekBar1 and the rotation trim from
     * seekBar2 instead of the on-screen controls.
     */
    @BindView(R.id.switch1)
    Switch switch1;
    @BindView(R.id.seek_bar1)
    SeekBar seekBar1;
    @BindView(R.id.seek_bar1_value_tv)
    TextView seekBar1ValueTv;
    @BindView(R.id.seek_bar2)
    SeekBar seekBar2;
    @BindView(R.id.seek_bar2_value_tv)
    TextView seekBar2ValueTv;
    @BindView(R.id.track_go_btn)
    CustomButton trackGoBtn;
    /**
     * Created on the main thread, so every case runs there. Worker threads and device callbacks
     * post to it, and its delayed messages act as the timers for pulses, countdowns and watchdogs.
     * onDestroy clears every pending message.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SwitchType.NOTIFY_HIDE_BG:
                    // fade out the cover image
                    ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1f, 0);
                    animator.setDuration(1000);
                    animator.start();
                    break;
                // NOTIFY_TO_FLY, NOTIFY_TO_LAND and NOTIFY_TO_STOP end the one-second take-off, land and stop pulses
                // started in onClick. The send loop sees each flag as set for about 50 packets.
                case SwitchType.NOTIFY_TO_FLY:
                    mToFlyValue = 0;
                    break;
                case SwitchType.NOTIFY_TO_LAND:
                    mToLandValue = 0;
                    break;
                case SwitchType.NOTIFY_TO_STOP:
                    mStopValue = 0;
                    break;
                case NOTIFY_PHOTO:
                    // Goes through the photo button's click handler, so gesture photos also get
                    // the permission request and the 800 ms debounce in photograph().
                    photoBtn.callOnClick();
                    // The cover image is reused as a white flash that fades from 0.9 alpha to 0
                    // over 800 ms and is visible only while the animation runs.
                    backgroundIv.setBackgroundColor(Color.WHITE);
                    ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0);
                    flashAnimator.setDuration(800);
                    flashAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            backgroundIv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            backgroundIv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    flashAnimator.start();
                    // Detector state is reset 1200 ms later, after the 800 ms flash has ended.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    // Re-arms the detector and clears both hand values to -1, so the next gesture
                    // is read fresh rather than compared with the one just handled.
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);
                    }
                    break;
                // Ends the 1 s calibration pulse started by the calibration button.
                case NOTIFY_CALIBRATION:
                    mCalibrationValue = 0;
                    break;
                case DetectorHandThread.HAND_PHOTO:
                    // hand gesture photo countdown: 3, 2, 1, then take a photo
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    // The digit travels in msg.obj. A message with a null obj starts the count at
                    // 3.
                    String digit = (String) msg.obj;
                    if (digit == null) {
                        digit = "3";
                    }
                    // Each digit shrinks from 18 times its size to normal while fading out over
                    // 900 ms, which finishes before the next digit arrives 1000 ms later.
                    // Fill-after keeps it invisible in between.
                    AnimationSet set = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18, 1, 18, 1, Animation
                            .RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    scaleAnimation.setDuration(900);
                    set.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(900);
                    set.addAnimation(alphaAnimation);
                    set.setFillAfter(true);
                    handCountDownTv.setText(digit);
                    handCountDownTv.startAnimation(set);
                    // A new Message is built rather than reposting msg, because the Looper
                    // recycles msg once this call returns.
                    Message message = new Message();
                    message.what = DetectorHandThread.HAND_PHOTO;
                    // Trace: "3" posts "2" after 1 s, "2" posts "1" after 1 s, and "1" (or any
                    // other text) posts NOTIFY_PHOTO after 1 s. The photo therefore comes about 3
                    // s after the first digit is shown.
                    switch (digit) {
                        case "3":
                            message.obj = "2";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        case "2":
                            message.obj = "1";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;
                case DetectorHandThread.HAND_VIDEO:
                    // hand gesture: toggle video recording
                    videoBtn.callOnClick();
                    // The same sound plays on both start and stop, since one gesture toggles
                    // recording. Detection is re-armed after 3 s.
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                case TrackThread.TRACK_LOSE:
                    // tracked target lost
                    showToast("目标丢失！");
                    // Clears the averaging window and stops the calculation so no old samples
                    // carry over to a new target. The selection rectangle comes back only while
                    // tracking mode is on, and the full reset runs 200 ms later. trackBtn's tag is
                    // set whenever TrackThread exists, so the cast has a value here.
                    resultRectList.clear();
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    if ((Boolean) trackBtn.getTag()) {
                        followView.setShowDrawRect(true);
                    }
                    sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                    break;
                case TrackThread.TRACK_RESULT:
                    // tracking result: x, y, width, height in video coordinates
                    int[] rect = (int[]) msg.obj;
                    // A result with any zero component is skipped for drawing and averaging, but
                    // it still re-arms the follow watchdog below.
                    if (rect[0] != 0 && rect[1] != 0 && rect[2] != 0 && rect[3] != 0) {
                        // Converts to screen pixels by dividing by the coefficients, adding width
                        // and height to the corner. Example on a 1920x1080 screen: x 400 and width
                        // 200 give left 600 and right 900.
                        Rect newRect = new Rect();
                        newRect.left = (int) (rect[0] / coefficientX);
                        newRect.top = (int) (rect[1] / coefficientY);
                        newRect.right = newRect.left + (int) (rect[2] / coefficientX);
                        newRect.bottom = newRect.top + (int) (rect[3] / coefficientY);
                        followView.setFollowRect(newRect);
                        // Each sample keeps the JNI scale factor current at the time together with
                        // the raw video rectangle, so the averages pair each size with the scale
                        // it was seen at.
                        resultRectList.add(new TrackResultBean(JNIManage.getCurrentScaleFactor(), rect));
                        // With three samples, this averages height, horizontal centre, vertical
                        // centre and scale in integer pixels, then drops the oldest, giving a
                        // moving average of the last three. Example: heights 90, 100 and 113
                        // average to 101 after integer division. Centres use integer halves, so a
                        // width of 101 adds 50.
                        if (resultRectList.size() >= 3) {
                            int sumHeight = 0, sumWidthCenter = 0, sumHeightCenter = 0;
                            float sumScale = 0;
                            for (TrackResultBean data : resultRectList) {
                                sumHeight += data.getRect()[3];
                                sumWidthCenter += data.getRect()[0] + data.getRect()[2] / 2;
                                sumHeightCenter += data.getRect()[1] + data.getRect()[3] / 2;
                                sumScale += data.getScaleFactor();
                            }
                            sumHeight = sumHeight / resultRectList.size();
                            sumWidthCenter = sumWidthCenter / resultRectList.size();
                            sumHeightCenter = sumHeightCenter / resultRectList.size();
                            sumScale = sumScale / resultRectList.size();
                            resultRectList.remove(0);
                            ViewUtils.setEnabledByAlpha(trackGoBtn, true);
                            // While not following, the averages set the target height and scale.
                            // While following, they update the current centre, height and scale,
                            // so the values seen just before track-go is pressed become the
                            // reference.
                            if (trackCalculationThread != null) {
                                if (sendTrackData) {
                                    trackCalculationThread.setNowRectWidthCenter(sumWidthCenter);
                                    trackCalculationThread.setNowRectHeight(sumHeight);
                                    trackCalculationThread.setNowRectHeightCenter(sumHeightCenter);
                                    trackCalculationThread.setNowScaleFactor(sumScale);
                                } else {
                                    trackCalculationThread.setTargetRectHeight(sumHeight);
                                    trackCalculationThread.setTargetScaleFactor(sumScale);
                                }
                            }
                        } else {
                            // Fewer than three samples: track-go stays disabled until the window
                            // fills.
                            ViewUtils.setEnabledByAlpha(trackGoBtn, false);
                        }
                    }
                    // While following, every result pushes the cancel 1 s further out, so
                    // following stops once results stop for 1 s. These are the handler's own
                    // methods.
                    if (sendTrackData) {
                        removeMessages(NOTIFY_CANCEL_TRACK);
                        sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK, 1000);
                    }
                    break;
                case NOTIFY_CANCEL_TRACK:
                    // Ends following: stops the calculation and clears the flag the send loop
                    // reads. TrackThread keeps running with follow off, and the drawn rectangle is
                    // cleared 200 ms later.
                    showToast("停止跟随");
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    sendTrackData = false;
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_off);
                    if ((Boolean) trackBtn.getTag()) {
                        followView.setShowDrawRect(true);
                    }
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                        sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                    }
                    break;
                case NOTIFY_CANCEL_TRACK_RECT:
                    // Final reset after following or tracking ends. Touch selection stays on only
                    // while TrackThread exists, and track-go stays disabled until three fresh
                    // results arrive.
                    resultRectList.clear();
                    followView.cleanView();
                    followView.setTouch(trackThread != null);
                    sendTrackData = false;
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_off);
                    ViewUtils.setEnabledByAlpha(trackGoBtn, false);
                    break;
                case NOTIFY_STOP_LONG_DISTANCE:
                    // Ends long-distance mode, either after its 20 s timer or at once from the
                    // hint's cancel button. It re-enables the same ten buttons the unlock disabled
                    // and stops recording if running, but leaves the sticks, speed, gravity and
                    // headless changes as they were.
                    longDistance = false;
                    hintLayout.setVisibility(View.GONE);
                    if ((Boolean) videoBtn.getTag()) {
                        record(false);
                    }
                    ViewUtils.setEnabledByAlpha(handBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                    ViewUtils.setEnabledByAlpha(settingBtn, true);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(noHeadBtn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    break;
                case NOTIFY_STOP_SURROUND:
                    // Ends surround mode when the device reports that it finished, with the same
                    // button reset and recording stop as long distance.
                    surround = false;
                    hintLayout.setVisibility(View.GONE);
                    if ((Boolean) videoBtn.getTag()) {
                        record(false);
                    }
                    ViewUtils.setEnabledByAlpha(handBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                    ViewUtils.setEnabledByAlpha(settingBtn, true);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(noHeadBtn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * ButterKnife must bind before any view field is used. FollowView is inserted at index 1 of
     * the base layout so it sits above the first child. initView creates spUtils, which
     * checkStatus reads, so that order is required. The analysis listener is registered last, once
     * the views are ready for data().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        followView = new FollowView(getContext());
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initView();
        initSettingFlyView();
        checkStatus();
        MyApplication.getInstance().setAnalysisListener(this);
    }

    /**
     * Stops the send loop and worker threads, then drops every pending handler message so delayed
     * pulses, countdowns and watchdogs cannot touch the views afterwards. trackCalculationThread
     * is always created and dropped together with trackThread, so it is cancelled inside the same
     * check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSendControlThread != null) {
            mSendControlThread.cancel();
            mSendControlThread = null;
        }
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
            trackCalculationThread.cancel();
            trackCalculationThread = null;
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        myHandler.removeCallbacksAndMessages(null);
        MyApplication.getInstance().setAnalysisListener(null);
    }

    /**
     * Two presses within 2000 ms exit the app, and a first press only records the time and shows a
     * hint. Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show the hint twice.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastExitTime < 2000) {
            MyApplication.getInstance().exitApp();
        } else {
            lastExitTime = currentTime;
            showToast(R.string.exit_alert);
        }
    }

    /**
     * Runs for each decoded frame. The hand detector gets every frame plus the current recording
     * state, while the tracker gets only 1280x720 frames, matching the fixed 1280 and 720 used for
     * the coordinate coefficients.
     */
    @Override
    public void onUpdateFrame(byte[] data, int width, int height) {
        super.onUpdateFrame(data, width, height);
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(data, width, height);
            detectorHandThread.setRecording((Boolean) videoBtn.getTag());
        }
        if (trackThread != null && width == 1280 && height == 720) {
            trackThread.setYuvInfo(data, width, height);
        }
    }

    /**
     * Stops any running recording when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ((Boolean) videoBtn.getTag()) {
            record(false);
        }
    }

    /**
     * Handles only results from FlyModeActivity with request code 100 and result code 200. Mode 1
     * and mode 2 each open a slide-to-unlock dialog first, and any other mode does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200 && data != null) {
            LogUtils.i(data.getIntExtra(FlyModeActivity.MODE_INDEX, 0));
            final int mode = data.getIntExtra(FlyModeActivity.MODE_INDEX, 0);
            if (1 == mode) {
                UnLockDialog unLockDialog = new UnLockDialog(getContext());
                unLockDialog.setTitle(R.string.long_distance_flight_mode_hint);
                unLockDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        // Locks the screen into long-distance flight. It shows the altitude-hold
                        // controls, forces speed 0, turns gravity, trajectory and headless off,
                        // disables ten buttons, starts recording if needed, and arms a 20 s timer
                        // that ends the mode. While longDistance is set, the send loop substitutes
                        // fixed values for any stick axis that reads 63.
                        unLockDialog.dismiss();
                        ViewUtils.setEnabledByAlpha(handBtn, false);
                        ViewUtils.setEnabledByAlpha(functionBtn, false);
                        ViewUtils.setEnabledByAlpha(settingBtn, false);
                        ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
                        flyBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        leftRv.setCentre(true);
                        altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_on);
                        ViewUtils.setEnabledByAlpha(speedBtn, false);
                        mSpeedValue = 0;
                        speedBtn.setImageResource(R.drawable.ic_speed_0);
                        ViewUtils.setEnabledByAlpha(gravityBtn, false);
                        gravityUtils.closeGravityControl();
                        rightRv.setCentre(true);
                        rightRv.setManual(true);
                        gravityBtn.setTag(false);
                        gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                        leftRv.setVisibility(View.VISIBLE);
                        rightRv.setVisibility(View.VISIBLE);
                        htTrimLayout.setVisibility(View.VISIBLE);
                        forwardTrimLayout.setVisibility(View.VISIBLE);
                        moreBtn.setImageResource(R.drawable.ic_more_on);
                        ViewUtils.setEnabledByAlpha(moreBtn, false);
                        ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                        trajectoryView.setVisibility(View.INVISIBLE);
                        trajectoryBtn.setImageResource(R.drawable.ic_trajectory_off);
                        ViewUtils.setEnabledByAlpha(noHeadBtn, false);
                        mNoHeadValue = 0;
                        noHeadBtn.setImageResource(R.drawable.ic_no_head_off);
                        ViewUtils.setEnabledByAlpha(trackBtn, false);
                        if (!(Boolean) videoBtn.getTag()) {
                            record(true);
                        }
                        hintMessageTv.setText(R.string.long_distance_flighting);
                        hintCancelBtn.setTag(HintEnum.LONG_DISTANCE);
                        hintLayout.setVisibility(View.VISIBLE);
                        longDistance = true;
                        myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_LONG_DISTANCE, 20 * 1000);
                    }
                });
                unLockDialog.show();
            } else if (2 == mode) {
                UnLockDialog unLockDialog = new UnLockDialog(getContext());
                unLockDialog.setTitle(R.string.one_360_flight_mode_hint);
                unLockDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        unLockDialog.dismiss();
                        // Surround mode only sends a request here. The UI changes when the device
                        // reports a start through NOTIFY_TYPE_SURROUND.
                        DataUtils.sendSurround(true);
                    }
                });
                unLockDialog.show();
            }
        }
    }

    /**
     * The tags on backgroundIv, videoBtn, altitudeHoldBtn and gravityBtn hold boolean state that
     * later code unboxes with (Boolean) casts, so they must be set here before any click or
     * callback reads them.
     */
    private void initView() {
        gravityUtils = new GravityUtils(getContext());
        spUtils = new SPUtils(this);
        backgroundIv.setTag(true);
        videoBtn.setTag(false);
        rotateHtv.setSoundCentre(R.raw.btn_middle);
        rotateHtv.setSoundClick(R.raw.btn_turn);
        leftRightHtv.setSoundCentre(R.raw.btn_middle);
        leftRightHtv.setSoundClick(R.raw.btn_turn);
        forwardVtv.setSoundCentre(R.raw.btn_middle);
        forwardVtv.setSoundClick(R.raw.btn_turn);
        // Both sticks and the trajectory pad use 127 as the maximum on each axis. The send loop
        // inverts Y values against that maximum.
        leftRv.setMaxY(127);
        leftRv.setMaxX(127);
        rightRv.setMaxY(127);
        rightRv.setMaxX(127);
        trajectoryView.setMaxY(127);
        trajectoryView.setMaxX(127);
        // Flight buttons and sticks start hidden. Altitude hold, gravity and trajectory start
        // disabled until the more button shows the sticks.
        flyBtn.setVisibility(View.INVISIBLE);
        landBtn.setVisibility(View.INVISIBLE);
        stopBtn.setVisibility(View.INVISIBLE);
        leftRv.setVisibility(View.INVISIBLE);
        rightRv.setVisibility(View.INVISIBLE);
        htTrimLayout.setVisibility(View.INVISIBLE);
        forwardTrimLayout.setVisibility(View.INVISIBLE);
        altitudeHoldBtn.setTag(false);
        ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
        ViewUtils.setEnabledByAlpha(gravityBtn, false);
        ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
        gravityBtn.setTag(false);
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int left, int top, int right, int bottom) {
                // FollowView reports a user-drawn rectangle as screen corners, and it is scaled
                // into 1280x720 video pixels before TrackThread gets it. Example on a 1920x1080
                // screen: left 300 becomes 200. The coefficients are filled in here if the track
                // button has not done it yet.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / GLFrameRenderer.mScreenWidth;
                    coefficientY = 720f / GLFrameRenderer.mScreenHeight;
                }
                int[] data = new int[4];
                data[0] = (int) (left * coefficientX);
                data[1] = (int) (top * coefficientY);
                data[2] = (int) (right * coefficientX);
                data[3] = (int) (bottom * coefficientY);
                LogUtils.i("开始跟随", data[0], data[1], data[2], data[3]);
                trackThread.setFollowData(data);
            }

            @Override
            public void reFollow() {
                // A new selection drops follow mode and the averaging window, so old samples are
                // not mixed with the new target.
                trackThread.setFollow(false);
                resultRectList.clear();
            }
        });
        // onGlobalLayout fires on every layout pass and this listener is never removed. The null
        // check therefore starts exactly one send thread, and only after the sticks have been laid
        // out.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSendControlThread == null) {
                    mSendControlThread = new SendControlThread();
                    mSendControlThread.start();
                    // The left stick starts with centring off and Y at 0. Turning altitude hold on
                    // switches centring on.
                    leftRv.setCentre(false);
                    leftRv.setYV(0);
                }
            }
        });
    }

    /**
     * The debug button is hidden, so the panel it toggles stays closed from the UI. The seek bars
     * only mirror their progress into text views, and the send loop reads that progress directly
     * when switch1 is checked.
     */
    private void initSettingFlyView() {
        findViewById(R.id.debug_btn).setVisibility(View.GONE);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar1ValueTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar2ValueTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.debug_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.layout_setting_fly).getVisibility() == View.GONE) {
                    findViewById(R.id.layout_setting_fly).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_setting_fly).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the help pages when the stored flag asks for them, and the connect screen when
     * PlayInfo has no device id. Both only start another activity on top of this one.
     */
    private void checkStatus() {
        if (spUtils.isShowHelp()) {
            startActivity(HelpImagePageActivity.class);
        }
        if (PlayInfo.deviceId == null) {
            startActivity(ConnectActivity.class);
        }
    }

    /**
     * Native callbacks. Types not handled here are passed on to the base class.
     */
    @Override
    public void onCbData(int type, byte[] data, int len) {
        switch (type) {
            case SwitchType.CB_DATA_SAVE_PHOTO:
                // data holds the path of a saved photo; rescale it to 1920x1080
                String path = new String(data, 0, data.length);
                // The bytes are read as a path in the default charset. The photo is decoded,
                // resized to 1920x1080, written back over the same file as JPEG at quality 100,
                // and then handed to refreshMediaFile. Both bitmaps are recycled after writing.
                if (!ObjectUtils.isEmpty(path)) {
                    File file = new File(path);
                    Bitmap src = BitmapFactory.decodeFile(path);
                    Bitmap result = BitmapUtils.resize(src, 1920, 1080);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    src.recycle();
                    result.recycle();
                    FileUtils.refreshMediaFile(getContext(), file);
                }

                break;
            case SwitchType.CB_DATA_HIDE_BACKGROUND:
                // The tag makes the cover fade run only once. The animation is posted to the
                // handler, so it runs on the main thread.
                if ((Boolean) backgroundIv.getTag()) {
                    backgroundIv.setTag(false);
                    myHandler.sendEmptyMessage(SwitchType.NOTIFY_HIDE_BG);
                }
                break;
            default:
                super.onCbData(type, data, len);
                break;
        }
    }

    /**
     * Device notifications arriving through the analysis listener, keyed by id, with the payload
     * meaning depending on the id.
     */
    @Override
    public void data(int id, byte[] data) {
        switch (id) {
            // data[0] at 18 or below shows the low-power warning once, because the tag marks it as
            // shown and closing it with its button does not bring it back. The same reading caps
            // the shown value at 20.
            case DataUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V:
                // battery state
                if (data[0] <= 18) {
                    if (noElectricityLayout.getTag() == null && !ViewUtils.isVisible(noElectricityLayout)) {
                        noElectricityLayout.setTag(true);
                        noElectricityLayout.setVisibility(View.VISIBLE);
                        noElectricityIv.setVisibility(View.VISIBLE);
                    }
                    lessBattery = 20;
                }
                // data[1] replaces the value only when lower, so the display never rises. Example:
                // reports of 80, 75 and 78 show 80%, 75% and 75%. A value of 35 falls in the 21 to
                // 40 band and picks img_power2.
                if (data[1] < lessBattery) {
                    lessBattery = data[1];
                }
                powerTv.setText(String.valueOf(lessBattery) + "%");
                if (lessBattery <= 20) {
                    powerIv.setImageResource(R.drawable.img_power1);
                } else if (lessBattery <= 40) {
                    powerIv.setImageResource(R.drawable.img_power2);
                } else if (lessBattery <= 60) {
                    powerIv.setImageResource(R.drawable.img_power3);
                } else if (lessBattery <= 80) {
                    powerIv.setImageResource(R.drawable.img_power4);
                } else {
                    powerIv.setImageResource(R.drawable.img_power5);
                }
                break;
            // Remote photo and record commands reuse the on-screen paths. The start and stop
            // variants act only when the videoBtn tag shows the opposite state, so repeated
            // commands are ignored.
            case SwitchType.NOTIFY_REMOTE_PHOTO:
                photograph();
                break;
            case SwitchType.NOTIFY_REMOTE_RECORD:
                record(!(Boolean) videoBtn.getTag());
                break;
            case SwitchType.NOTIFY_REMOTE_RECORD_START:
                if (!(Boolean) videoBtn.getTag()) {
                    record(true);
                }
                break;
            case SwitchType.NOTIFY_REMOTE_RECORD_STOP:
                if ((Boolean) videoBtn.getTag()) {
                    record(false);
                }
                break;
            case DataUtils.NOTIFY_TYPE_SURROUND:
                // 360 surround flight started (1) or finished (2)
                if (1 == data[0]) {
                    // The surround flag ignores repeated start reports. The lockdown matches the
                    // long-distance one except that no timer is armed, so only a finish report or
                    // the device's response to the hint's cancel request ends it.
                    if (!surround) {
                        ViewUtils.setEnabledByAlpha(handBtn, false);
                        ViewUtils.setEnabledByAlpha(functionBtn, false);
                        ViewUtils.setEnabledByAlpha(settingBtn, false);
                        ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
                        flyBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        leftRv.setCentre(true);
                        altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_on);
                        ViewUtils.setEnabledByAlpha(speedBtn, false);
                        mSpeedValue = 0;
                        speedBtn.setImageResource(R.drawable.ic_speed_0);
                        ViewUtils.setEnabledByAlpha(gravityBtn, false);
                        gravityUtils.closeGravityControl();
                        rightRv.setCentre(true);
                        rightRv.setManual(true);
                        gravityBtn.setTag(false);
                        gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                        leftRv.setVisibility(View.VISIBLE);
                        rightRv.setVisibility(View.VISIBLE);
                        htTrimLayout.setVisibility(View.VISIBLE);
                        forwardTrimLayout.setVisibility(View.VISIBLE);
                        moreBtn.setImageResource(R.drawable.ic_more_on);
                        ViewUtils.setEnabledByAlpha(moreBtn, false);
                        ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                        trajectoryView.setVisibility(View.INVISIBLE);
                        trajectoryBtn.setImageResource(R.drawable.ic_trajectory_off);
                        ViewUtils.setEnabledByAlpha(noHeadBtn, false);
                        mNoHeadValue = 0;
                        noHeadBtn.setImageResource(R.drawable.ic_no_head_off);
                        ViewUtils.setEnabledByAlpha(trackBtn, false);
                        if (!(Boolean) videoBtn.getTag()) {
                            record(true);
                        }
                        hintMessageTv.setText(R.string.one_360_flighting);
                        hintCancelBtn.setTag(HintEnum.SURROUND);
                        hintLayout.setVisibility(View.VISIBLE);
                        surround = true;
                    }
                } else if (2 == data[0]) {
                    if (surround) {
                        // Any queued stop is removed before a new one is sent, so at most one
                        // reset is pending.
                        myHandler.removeMessages(NOTIFY_STOP_SURROUND);
                        myHandler.sendEmptyMessage(NOTIFY_STOP_SURROUND);
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    @OnClick({R.id.back_btn, R.id.photo_btn, R.id.album_btn, R.id.rev_btn, R.id.vr_btn, R.id.video_btn, R.id
            .hand_btn, R.id.trajectory_btn, R.id.track_btn, R.id.gravity_btn, R.id.function_btn, R.id.calibration_btn, R
            .id
            .fly_btn, R.id.speed_btn, R.id.no_head_btn, R.id.no_electricity_button, R.id.setting_btn, R.id.track_go_btn,
            R.id.more_btn, R.id.stop_btn, R.id.land_btn, R.id.altitude_hold_btn, R.id.hint_cancel_btn})
    void onClick(View v) {
        // A single ButterKnife handler for every listed button. State lives in view tags and
        // fields, and most cases toggle between two UI states.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.hint_cancel_btn:
                // The tag set when the hint opened picks the mode. Long distance ends locally at
                // once, after its pending 20 s timer is removed. Surround only sends a stop
                // request, and the UI resets when the device reports that it finished.
                final HintEnum hint = (HintEnum) hintCancelBtn.getTag();
                switch (hint) {
                    case LONG_DISTANCE:
                        myHandler.removeMessages(NOTIFY_STOP_LONG_DISTANCE);
                        myHandler.sendEmptyMessage(NOTIFY_STOP_LONG_DISTANCE);
                        break;
                    case SURROUND:
                        DataUtils.sendSurround(false);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.altitude_hold_btn:
                // Turning altitude hold on shows take-off, land and stop and enables left-stick
                // centring. Turning it off hides them, resets left-stick Y to 0 and redraws the
                // stick. Because the send loop sets bit 7 of byte 6 whenever the fly button is
                // visible, this toggle also changes every packet.
                if (!(Boolean) altitudeHoldBtn.getTag()) {
                    flyBtn.setVisibility(View.VISIBLE);
                    landBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.VISIBLE);
                    leftRv.setCentre(true);
                    altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_on);
                    altitudeHoldBtn.setTag(true);
                } else {
                    flyBtn.setVisibility(View.INVISIBLE);
                    landBtn.setVisibility(View.INVISIBLE);
                    stopBtn.setVisibility(View.INVISIBLE);
                    leftRv.setCentre(false);
                    leftRv.setYV(0);
                    leftRv.refresh();
                    altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_off);
                    altitudeHoldBtn.setTag(false);
                }
                break;
            case R.id.fly_btn:
                // The flag stays set for 1 s so the send loop repeats it across many packets, and
                // is then cleared by message NOTIFY_TO_FLY.
                mToFlyValue = 1;
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_FLY, 1000);
                break;
            case R.id.land_btn:
                mToLandValue = 1;
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_LAND, 1000);
                break;
            case R.id.stop_btn:
                mStopValue = 1;
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_STOP, 1000);
                break;
            case R.id.more_btn:
                // Hides or shows the sticks and trims. Hiding sets the flight buttons to GONE,
                // which also clears bit 7 of byte 6 in the packets. Showing brings the flight
                // buttons back only if altitude hold is on.
                if (ViewUtils.isVisible(leftRv)) {
                    leftRv.setVisibility(View.INVISIBLE);
                    rightRv.setVisibility(View.INVISIBLE);
                    htTrimLayout.setVisibility(View.INVISIBLE);
                    forwardTrimLayout.setVisibility(View.INVISIBLE);
                    flyBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.GONE);
                    landBtn.setVisibility(View.GONE);
                    moreBtn.setImageResource(R.drawable.ic_more_off);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
                    ViewUtils.setEnabledByAlpha(gravityBtn, false);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                } else {
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);
                    if ((Boolean) altitudeHoldBtn.getTag()) {
                        flyBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                    }
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                }
                break;
            case R.id.setting_btn:
                startActivity(SettingActivity.class);
                break;
            case R.id.no_electricity_button:
                noElectricityLayout.setVisibility(View.GONE);
                break;
            case R.id.video_btn:
                record(!(Boolean) videoBtn.getTag());
                break;
            case R.id.track_go_btn:
                // The assignment flips sendTrackData and tests the new value. Turning it on starts
                // following: the sticks come back, because any stick axis moved off 63 overrides
                // the tracker in the send loop, and rectangle selection is locked. Turning it off
                // stops TrackThread following and resets the rectangle 200 ms later.
                if (sendTrackData = !sendTrackData) {
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_on);
                    followView.setTouch(false);
                    followView.setShowDrawRect(false);
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    if ((Boolean) altitudeHoldBtn.getTag()) {
                        flyBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_off);
                    followView.setTouch(true);
                    followView.setShowDrawRect(true);
                    trackThread.setFollow(false);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                }
                break;
            case R.id.rev_btn:
                FunctionUtils.switchRev();
                break;
            case R.id.track_btn:
                if (!isOutVideo) {
                    setOutputVideo(true);
                    isOutVideo = true;
                }
                // The coefficients are needed before any follow event, because the starting
                // rectangle below is converted with them.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / GLFrameRenderer.mScreenWidth;
                    coefficientY = 720f / GLFrameRenderer.mScreenHeight;
                }
                // Turning tracking on hides the sticks, forces speed 1, disables the functions
                // that conflict with it, and starts both worker threads. Turning it off restores
                // the UI and cancels both threads.
                if (trackThread == null) {
                    trackBtn.setTag(true);
                    trackBtn.setImageResource(R.drawable.ic_track_on);
                    handBtn.setVisibility(View.GONE);
                    trackGoBtn.setVisibility(View.VISIBLE);
                    ViewUtils.setEnabledByAlpha(trackGoBtn, false);
                    ViewUtils.setEnabledByAlpha(functionBtn, false);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn,false);
                    ViewUtils.setEnabledByAlpha(speedBtn,false);
                    mSpeedValue = 1;
                    speedBtn.setImageResource(R.drawable.ic_speed_1);
                    leftRv.setVisibility(View.INVISIBLE);
                    rightRv.setVisibility(View.INVISIBLE);
                    htTrimLayout.setVisibility(View.INVISIBLE);
                    forwardTrimLayout.setVisibility(View.INVISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_off);
                    flyBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.GONE);
                    landBtn.setVisibility(View.GONE);
                    // The starting selection is given as video corners 200,220 to 1080,700, unlike
                    // TRACK_RESULT, which uses width and height. Example on a 1920x1080 screen
                    // with coefficients of 0.667: it is drawn from 300,330 to 1620,1050.
                    Rect rect = new Rect();
                    int[] data = new int[4];
                    data[0] = 200;
                    data[1] = 220;
                    data[2] = 1080;
                    data[3] = 700;
                    rect.left = (int) (data[0] / coefficientX);
                    rect.top = (int) (data[1] / coefficientY);
                    rect.right = (int) (data[2] / coefficientX);
                    rect.bottom = (int) (data[3] / coefficientY);
                    followView.setShowDrawRect(true);
                    followView.setDrawRect(rect);
                    followView.setTouch(true);
                    ViewUtils.setEnabledByAlpha(handBtn, false);
                    // The thread is given myHandler, where the TRACK_RESULT and TRACK_LOSE cases
                    // are handled. Its frames arrive through onUpdateFrame.
                    trackThread = new TrackThread(myHandler);
                    trackThread.start();
                    trackCalculationThread = new TrackCalculationThread();
                    trackCalculationThread.start();
                } else {
                    trackBtn.setTag(false);
                    trackBtn.setImageResource(R.drawable.ic_track_off);
                    handBtn.setVisibility(View.VISIBLE);
                    trackGoBtn.setVisibility(View.GONE);
                    ViewUtils.setEnabledByAlpha(trackGoBtn, false);
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn,true);
                    if ((Boolean) altitudeHoldBtn.getTag()) {
                        flyBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                    }
                    // The drawn rectangle and touch are cleared before both threads are dropped.
                    // The 200 ms reset then finds trackThread null and leaves touch off.
                    followView.setDrawRect(null);
                    followView.setTouch(false);
                    trackThread.cancel();
                    trackThread = null;
                    trackCalculationThread.cancel();
                    trackCalculationThread = null;
                    ViewUtils.setEnabledByAlpha(handBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                }
                break;
            case R.id.hand_btn:
                // Hand detection and tracking exclude each other, since each disables the other's
                // button while on. The detector is created with myHandler and gets its frames in
                // onUpdateFrame.
                if (!isOutVideo) {
                    setOutputVideo(true);
                    isOutVideo = true;
                }
                if (detectorHandThread == null) {
                    detectorHandThread = new DetectorHandThread(myHandler);
                    detectorHandThread.start();
                    handBtn.setImageResource(R.drawable.ic_hand_on);
                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                    ViewUtils.setEnabledByAlpha(functionBtn, false);
                } else {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    handBtn.setImageResource(R.drawable.ic_hand_off);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                }
                break;
            case R.id.gravity_btn:
                // startGravityControl returning false leaves everything unchanged and shows a
                // toast. While gravity is on, the right stick runs with manual input and centring
                // off, and trajectory and more are disabled.
                if (!(Boolean) gravityBtn.getTag()) {
                    if (gravityUtils.startGravityControl(rightRv)) {
                        rightRv.setCentre(false);
                        rightRv.setManual(false);
                        gravityBtn.setTag(true);
                        gravityBtn.setImageResource(R.drawable.ic_gravity_on);
                        ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                        ViewUtils.setEnabledByAlpha(moreBtn, false);
                    } else {
                        showToast("device not support gravity");
                    }
                } else {
                    gravityUtils.closeGravityControl();
                    rightRv.setCentre(true);
                    rightRv.setManual(true);
                    gravityBtn.setTag(false);
                    gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                }
                break;
            case R.id.trajectory_btn:
                // Swaps the right stick for the trajectory pad, and the send loop checks the pad's
                // visibility to take bytes 4 and 5 from it. Speed is forced to 1, and gravity,
                // more, speed and track are disabled while the pad is shown. Turning it off
                // re-enables them but leaves speed at 1.
                if (ViewUtils.isVisible(rightRv)) {
                    rightRv.setVisibility(View.INVISIBLE);
                    trajectoryView.setVisibility(View.VISIBLE);
                    trajectoryBtn.setImageResource(R.drawable.ic_trajectory_on);
                    mSpeedValue = 1;
                    speedBtn.setImageResource(R.drawable.ic_speed_1);
                    forwardTrimLayout.setVisibility(View.GONE);
                    htTrimLayout.setVisibility(View.GONE);
                    ViewUtils.setEnabledByAlpha(gravityBtn, false);
                    ViewUtils.setEnabledByAlpha(moreBtn, false);
                    ViewUtils.setEnabledByAlpha(speedBtn,false);
                    ViewUtils.setEnabledByAlpha(trackBtn,false);
                } else {
                    rightRv.setVisibility(View.VISIBLE);
                    trajectoryView.setVisibility(View.INVISIBLE);
                    trajectoryBtn.setImageResource(R.drawable.ic_trajectory_off);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn,true);
                    ViewUtils.setEnabledByAlpha(trackBtn,true);
                }
                break;
            case R.id.vr_btn:
                // The button image follows the open and close callbacks rather than a local flag.
                FunctionUtils.switchVrMode(new FunctionUtils.OnSwitchVrModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setImageResource(R.drawable.ic_vr_on);
                    }

                    @Override
                    public void onClose() {
                        vrBtn.setImageResource(R.drawable.ic_vr_off);
                    }
                });
                break;
            case R.id.album_btn:
                // Needs storage permission. When granted, it opens the media screen with this
                // class and the save path and finishes this activity; when refused or on error, it
                // shows a toast.
                new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            MyApplication.getInstance().initMainSaveFilePath();
                            startActivity(MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                            finish();
                        } else {
                            Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.photo_btn:
                photograph();
                break;
            case R.id.function_btn:
                // Passes the active mode index: 1 for long distance, 2 for surround, 0 for
                // neither, with longDistance checked first. The result comes back in
                // onActivityResult under request code 100.
                startActivityForResult(FlyModeActivity.intent(this, longDistance ? 1 : surround ? 2 : 0), 100);
                break;
            case R.id.calibration_btn:
                // A 1 s pulse: bit 6 of byte 6 is set in about 50 packets before
                // NOTIFY_CALIBRATION clears it.
                mCalibrationValue = 1;
                myHandler.sendEmptyMessageDelayed(NOTIFY_CALIBRATION, 1000);
                break;
            case R.id.speed_btn:
                // Cycles 0, 1, 2, 0, and the value goes into bits 0 and 1 of byte 9. Any value
                // other than 0 or 1 resets to 0.
                if (mSpeedValue == 0) {
                    mSpeedValue = 1;
                    speedBtn.setImageResource(R.drawable.ic_speed_1);
                } else if (1 == mSpeedValue) {
                    mSpeedValue = 2;
                    speedBtn.setImageResource(R.drawable.ic_speed_2);
                } else {
                    mSpeedValue = 0;
                    speedBtn.setImageResource(R.drawable.ic_speed_0);
                }
                break;
            case R.id.no_head_btn:
                // Toggles the headless flag carried in bit 4 of byte 9.
                if (mNoHeadValue == 0) {
                    mNoHeadValue = 1;
                    noHeadBtn.setImageResource(R.drawable.ic_no_head_on);
                } else {
                    mNoHeadValue = 0;
                    noHeadBtn.setImageResource(R.drawable.ic_no_head_off);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests storage permission on every call. When granted, a photo is taken only if more than
     * 800 ms have passed since the last one taken; the first photo always passes because the
     * stored time starts at 0. Example: taps at 0, 500 and 900 ms give photos at 0 and 900.
     */
    @SuppressLint("CheckResult")
    private void photograph() {
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    MyApplication.getInstance().initMainSaveFilePath();
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mPhotographLastTime > 800) {
                        mPhotographLastTime = currentTime;
                        FunctionUtils.photograph(ControlActivity.this, new FunctionUtils.OnPhotographListener() {
                            @Override
                            public void onSuccess() {
                                SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                            }
                        });
                    }
                } else {
                    Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests storage permission, then asks FunctionUtils to start or stop. The videoBtn tag
     * changes only in the onStart and onStop callbacks, so it follows the actual recording state.
     * While recording, photo, album, rev and VR are disabled and the chronometer counts from the
     * start.
     */
    @SuppressLint("CheckResult")
    public void record(final boolean start) {
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    MyApplication.getInstance().initMainSaveFilePath();
                    FunctionUtils.record(ControlActivity.this, false, start, new FunctionUtils.OnRecordListener() {
                        @Override
                        public void onStart() {
                            videoBtn.setTag(true);
                            videoBtn.setImageResource(R.drawable.anim_reco);
                            ((AnimationDrawable) videoBtn.getDrawable()).start();
                            ViewUtils.setEnabledByAlpha(photoBtn, false);
                            ViewUtils.setEnabledByAlpha(albumBtn, false);
                            ViewUtils.setEnabledByAlpha(revBtn, false);
                            ViewUtils.setEnabledByAlpha(vrBtn, false);
                            videoTimeChronometer.setVisibility(View.VISIBLE);
                            videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                            videoTimeChronometer.start();
                        }

                        @Override
                        public void onStop() {
                            videoBtn.setTag(false);
                            videoBtn.setImageResource(R.drawable.ic_video_off);
                            ViewUtils.setEnabledByAlpha(photoBtn, true);
                            ViewUtils.setEnabledByAlpha(albumBtn, true);
                            ViewUtils.setEnabledByAlpha(revBtn, true);
                            ViewUtils.setEnabledByAlpha(vrBtn, true);
                            videoTimeChronometer.stop();
                            videoTimeChronometer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.e(throwable);
                Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds an 11-byte packet from the current controls and writes it with writeUDPCmd, then
     * sleeps 20 ms, giving roughly 50 packets per second, so a flag held for 1 s repeats in many
     * packets. Byte 0 and byte 1 are fixed, bytes 2 to 9 carry controls and flags, and byte 10 is
     * a checksum.
     */
    private class SendControlThread extends Thread {
        /**
         * Loop flag, cleared only by cancel().
         */
        private boolean isRun = true;

        @Override
        public void run() {
            while (isRun) {
                // A new array on every pass, so a packet handed to writeUDPCmd is not touched
                // again by this thread.
                byte[] data = new byte[11];
                data[0] = (byte) 0xFF;
                data[1] = 0x08;
                // The checksum sums bytes 1 to 9 as signed values; byte 0 is left out.
                int sum = data[1];
                // Tracking replaces left-stick Y only while that stick reads exactly 63, so any
                // manual movement wins. The tracker's vertical value is flipped against 127 and
                // doubled, and with no calculation thread 127 is sent.
                if (sendTrackData && leftRv.getYV() == 63) {
                    data[2] = (byte) (trackCalculationThread == null ? 127 : 2 * (127 - trackCalculationThread
                            .getVertical()));
                } else if (longDistance && leftRv.getYV() == 63) {
                    data[2] = -108;
                } else {
                    // Manual left Y is doubled into the byte: 63 becomes 126, and 127 becomes 254,
                    // which is stored as -2 in a signed byte.
                    data[2] = (byte) (2 * leftRv.getYV());
                }
                sum += data[2];
                // Left-stick X is sent unchanged.
                data[3] = (byte) (leftRv.getXV());
                sum += data[3];
                // The same 63 rule applies to right-stick Y. The tracker's distance is flipped
                // against 127, and 63 is sent when there is no calculation thread.
                if (sendTrackData && rightRv.getYV() == 63) {
                    data[4] = (byte) (trackCalculationThread == null ? 63 : 127 - trackCalculationThread.getDistance());
                } else if (ViewUtils.isVisible(trajectoryView)) {
                    // Y is inverted as max - value, so a path drawn upwards produces a smaller
                    // number, as pushing the right stick up does. The trajectory pad replaces the
                    // right stick whenever it is visible.
                    data[4] = (byte) (trajectoryView.getMaxY() - trajectoryView.getYV());
                } else if (longDistance && rightRv.getYV() == 63) {
                    data[4] = 108;
                } else {
                    // Right Y is inverted against its maximum of 127, so a reading of 100 sends
                    // 27.
                    data[4] = (byte) (rightRv.getMaxY() - rightRv.getYV());
                }
                sum += data[4];
                // Byte 5 comes from the trajectory pad when it is shown, otherwise from seekBar1
                // when switch1 is checked, otherwise from right-stick X.
                if (ViewUtils.isVisible(trajectoryView)) {
                    data[5] = (byte) (trajectoryView.getXV());
                } else if (switch1.isChecked()) {
                    data[5] = (byte) seekBar1.getProgress();
                } else {
                    data[5] = (byte) (rightRv.getXV());
                }
                sum += data[5];
                // The rotation trim comes from the tracker whenever following is on, with no 63
                // check here; otherwise it comes from seekBar2 or the rotate trim view. With no
                // calculation thread, 16 is sent.
                if (sendTrackData) {
                    data[6] = (byte) (trackCalculationThread == null ? 16 : trackCalculationThread.getRotateTrim());
                } else if (switch1.isChecked()) {
                    data[6] = (byte) seekBar2.getProgress();
                } else {
                    data[6] = (byte) rotateHtv.getPosition();
                }
                // Bit 7 follows the fly button's visibility, which tracks altitude hold and the
                // more button. Bit 6 carries the calibration pulse.
                if (ViewUtils.isVisible(flyBtn)) {
                    data[6] |= 1 << 7;
                } else {
                    data[6] &= 127;
                }
                data[6] |= mCalibrationValue << 6;
                sum += data[6];
                // The forward trim is inverted against its maximum: its position falls as the top
                // button is pressed, so pressing up produces a larger number.
                data[7] = (byte) (forwardVtv.getMax() - forwardVtv.getPosition());
                sum += data[7];
                // The left-right trim position is sent unchanged.
                data[8] = (byte) leftRightHtv.getPosition();
                sum += data[8];
                // Byte 9 packs several flags: speed level 0..2 in bits 0-1, 360 roll in bits 2-3,
                // headless mode in bit 4, stop in bit 5, take-off in bit 6 and land in bit 7. The
                // take-off, land and stop bits are 1-second pulses cleared by handler messages
                // NOTIFY_TO_FLY, NOTIFY_TO_LAND and NOTIFY_TO_STOP.
                data[9] = (byte) mSpeedValue;
                // Each flag is ORed into its bit position of byte 9.
                data[9] |= m360RollValue << 2;
                data[9] |= mNoHeadValue << 4;
                data[9] |= mStopValue << 5;
                data[9] |= mToFlyValue << 6;
                data[9] |= mToLandValue << 7;
                sum += data[9];
                // Takes 255 minus the signed sum and truncates it to a byte, so bytes 1 to 10 add
                // up to 0xFF modulo 256. Example: a sum of 300 gives -45, stored as 0xD3 (211),
                // and 300 + 211 = 511, which is 0xFF modulo 256.
                data[10] = (byte) (255 - sum);
                MyApplication.getInstance().writeUDPCmd(data);
                // The sleep sets the packet rate. An interrupt from cancel() ends it early, and
                // the loop then exits on the isRun check.
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clears the flag and interrupts the sleep, so the thread stops within one pass.
         */
        void cancel() {
            isRun = false;
            interrupt();
        }

        /**
         * Reports whether cancel() has not yet been called.
         */
        public boolean getRun() {
            return isRun;
        }
    }
}
