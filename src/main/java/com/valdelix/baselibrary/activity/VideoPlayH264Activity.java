/*
 * Plays back a recorded H.264 file through FHSDK and drives a time display, a seek bar and
 * play/pause controls. The SDK reads its source from the static PlayInfo fields, so onCreate saves
 * their old values, points them at the file from the VIDEO_URL extra, and onDestroy puts them
 * back. Progress is push-driven: the SDK calls ptsCallback, which posts to a main-thread handler
 * that queries the current timestamp and updates the views. Setup order matters: the views must
 * exist before the listeners are built, and ptsCallback and the handler must exist before the
 * callback is registered.
 */
package com.valdelix.baselibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoPlayH264Activity extends BaseOpenGlActivity implements View.OnClickListener {

    private ViewGroup mainLayout;
    private ImageButton backBtn;
    private ImageButton playBtn;
    private TextView nameTv;
    private TextView currentTimeTv;
    private TextView lengthTv;
    private SeekBar seekbar;
    private Handler myHandler;
    private File file;
    private long videoLength;
    private static final int NOTIFY_TYPE_PTS = 3;
    /**
     * Assigned in initListener; registering it before that would hand the SDK a null callback.
     */
    private Define.CbDataInterface ptsCallback;
    private long currentTime = 0;
    /**
     * Start and stop timestamps of the recording, fetched once when the first nonzero timestamp
     * arrives.
     */
    private long pBStartTime = 0;
    private long pBStopTime = 0;
    private static final int UPDATE_PROGRESS = 1701;
    /**
     * Seek bar resolution: progress runs from 0 to 10000, giving finer steps than a percentage.
     */
    private static final int SEEK_BAR_MAX_NUM = 10000;
    private String oldPbRecFilePath;
    /**
     * Values of the shared PlayInfo fields before this screen changed them, restored in onDestroy
     * so other playback screens see their own settings.
     */
    private int oldPlayType;

    public static Intent intent(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayH264Activity.class);
        intent.putExtra("VIDEO_URL", url);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play_h264);
        oldPlayType = PlayInfo.playType;
        oldPbRecFilePath = PlayInfo.pbRecFilePath;
        // playback of a recorded file
        PlayInfo.playType = 3;
        PlayInfo.pbRecFilePath = getIntent().getStringExtra("VIDEO_URL");
        file = new File(PlayInfo.pbRecFilePath);

        initView();
        initListener();
        // Must follow the static field assignments above, since the new PlayInfo carries the
        // settings the SDK will use.
        FHSDK.setPlayInfo(new PlayInfo());
        FHSDK.registerNotifyCallBack(ptsCallback);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Any finger lift toggles the control overlay; the event is still handed to the
                // superclass.
                mainLayout.setVisibility(mainLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void initView() {
        mainLayout = findViewById(R.id.main_layout);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        playBtn = findViewById(R.id.play_btn);
        // The tag holds the current playing state, starting as true because playback runs once the
        // SDK has the file.
        playBtn.setTag(true);
        playBtn.setOnClickListener(this);
        seekbar = findViewById(R.id.seek_bar);
        seekbar.setMax(SEEK_BAR_MAX_NUM);
        currentTimeTv = findViewById(R.id.current_time_tv);
        lengthTv = findViewById(R.id.length_tv);
        nameTv = findViewById(R.id.name_tv);
        nameTv.setText(file.getName());
    }

    private void initListener() {
        ptsCallback = new Define.CbDataInterface() {
            @Override
            public void cb_data(int type, byte[] yuv, int len) {
                if (type == NOTIFY_TYPE_PTS) {
                    // Only timestamp notifications matter here; the callback may run off the UI
                    // thread, so the work is posted to the handler.
                    myHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }
            }
        };
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_PROGRESS:
                        currentTime = FHSDK.getCurrentPts();

                        // A zero timestamp means no frame yet, so the update is skipped rather
                        // than dividing by an unknown length.
                        if (0 != currentTime) {
                            // An empty length label doubles as the not-yet-measured flag, so the
                            // time info is queried only once.
                            if (TextUtils.isEmpty(lengthTv.getText())) {
                                Define define = new Define();
                                Define.PBRecTime p = define.new PBRecTime();
                                FHSDK.getRecPlayTimeInfo(p);
                                pBStopTime = p.pbStopTime;
                                pBStartTime = p.pbStartTime;
                                // Example: start 2,000,000 and stop 62,000,000 give videoLength
                                // 60,000, which formatTime shows as 00:01:00.
                                videoLength = (pBStopTime - pBStartTime) / 1000;
                                lengthTv.setText(formatTime(videoLength));
                            }
                            long startPlayTime = pBStartTime / 1000;
                            // Continuing the example, startPlayTime is 2,000; a timestamp of
                            // 32,000 gives progress 30,000 and a seek value of 10000 × 30000 /
                            // 60000 = 5000, the bar's midpoint.
                            long playProgressTime = currentTime - startPlayTime;
                            int seek = (videoLength > 0)
                                    ? (int) (SEEK_BAR_MAX_NUM * playProgressTime / videoLength)
                                    : 0;
                            currentTimeTv.setText(formatTime(playProgressTime));
                            seekbar.setProgress(seek);
                            int i = FHSDK.getRecPlayProgress();
                            // Playback reported as fully consumed closes the screen.
                            if (100 == i) {
                                finish();
                            }
                        }
                        break;
                }
            }
        };

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the bar position back to a 0–100 percentage for the SDK, e.g. 5000
                // becomes 50; integer division drops the remainder.
                FHSDK.locateJumpPlayBack(seekBar.getProgress() * 100 / SEEK_BAR_MAX_NUM);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayInfo.playType = oldPlayType;
        PlayInfo.pbRecFilePath = oldPbRecFilePath;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_btn) {
            // The toggled state is written back to the tag only when the SDK call succeeds, so a
            // failed resume or pause keeps the old state.
            boolean newStatus = !((boolean) playBtn.getTag());
            if (newStatus) {
                if (FHSDK.locateContinuePBPlay()) {
                    playBtn.setImageResource(android.R.drawable.ic_media_pause);
                    playBtn.setTag(newStatus);
                }
            } else {
                if (FHSDK.locatePausePBPlay()) {
                    playBtn.setImageResource(android.R.drawable.ic_media_play);
                    playBtn.setTag(newStatus);
                }
            }
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    /**
     * Treats the argument as milliseconds and formats it in GMT, so 30,000 becomes 00:00:30; HH is
     * hour of day, so lengths of 24 hours or more wrap to 00.
     */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(time);
    }
}
