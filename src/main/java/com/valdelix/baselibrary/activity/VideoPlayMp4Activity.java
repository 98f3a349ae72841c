/*
 * Plays an MP4 file through FHSDK with a time display, a seek bar, play/pause, a mode toggle and
 * sharing. Like the H.264 player, it swaps the static PlayInfo source fields to the file from the
 * VIDEO_URL extra, then restores them in onDestroy. Progress is pulled rather than pushed: a
 * handler message re-posts itself every 500 ms and each run asks the SDK for the current position
 * and duration. onDestroy removes the pending message, which is the only thing that stops this
 * loop.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseVideoPlayMp4Activity;
import com.valdelix.baselibrary.utils.FunctionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoPlayMp4Activity extends BaseVideoPlayMp4Activity implements View.OnClickListener {

    private ViewGroup mainLayout;
    private ImageButton backBtn;
    private ImageButton playBtn;
    private ImageButton vrBtn;
    private ImageButton shareBtn;
    private TextView nameTv;
    private TextView currentTimeTv;
    private TextView lengthTv;
    private SeekBar seekbar;
    /**
     * Path comes from the intent extra; used for the title and for sharing.
     */
    private File videoFile;
    private static final int NOTIFY_TYPE_PTS = 3;
    private static final int UPDATE_PROGRESS = 1701;
    private static final int SEEK_BAR_MAX_NUM = 10000;
    /**
     * Prior values of the shared PlayInfo fields, put back in onDestroy.
     */
    private String oldPbRecFilePath;
    private int oldPlayType;

    public static Intent intent(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayMp4Activity.class);
        intent.putExtra("VIDEO_URL", url);
        return intent;
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // Clearing pending copies first keeps a single scheduled update, even if the
                    // message was posted twice.
                    myHandler.removeMessages(UPDATE_PROGRESS);
                    // Rescheduled before the duration check, so polling continues while the SDK
                    // has not yet reported a duration.
                    myHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
                    int curTime = FHSDK.mp4GetCurSec();
                    int totalTime = FHSDK.mp4GetFileDuration();
                    if (totalTime > 0) {
                        // Example: at 45 of 180, progress is 45 × 10000 / 180 = 2500; the labels
                        // read 00:00:45 and 00:03:00 because the values are scaled by 1000 for
                        // formatTime.
                        int curProgress = curTime * SEEK_BAR_MAX_NUM / totalTime;
                        currentTimeTv.setText(formatTime(curTime * 1000));
                        lengthTv.setText(formatTime(FHSDK.mp4GetFileDuration() * 1000));
                        seekbar.setProgress(curProgress);
                        // Reaching the reported duration ends the screen; the pending update is
                        // cleared in onDestroy.
                        if (curTime >= totalTime) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play_mp4);

        oldPlayType = PlayInfo.playType;
        oldPbRecFilePath = PlayInfo.pbRecFilePath;
        // playback of an MP4 file
        PlayInfo.playType = 6;
        PlayInfo.pbRecFilePath = getIntent().getStringExtra("VIDEO_URL");
        videoFile = new File(PlayInfo.pbRecFilePath);

        initView();

        setListener();

        FHSDK.setPlayInfo(new PlayInfo());

        // The first poll starts 200 ms after the SDK receives its settings, after which the
        // handler keeps itself going.
        myHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 200);
    }

    private void initView() {
        backBtn = findViewById(R.id.back_btn);
        shareBtn = findViewById(R.id.share_btn);
        nameTv = findViewById(R.id.name_tv);
        nameTv.setText(videoFile.getName());
        currentTimeTv = findViewById(R.id.current_time_tv);
        lengthTv = findViewById(R.id.length_tv);
        seekbar = findViewById(R.id.seek_bar);
        seekbar.setMax(SEEK_BAR_MAX_NUM);
        vrBtn = findViewById(R.id.vr_btn);
        // The tag starts at 0; the icon is updated by the switch listener, not from this tag.
        vrBtn.setTag(0);
        playBtn = findViewById(R.id.play_btn);
        // Tracks the playing state, starting as true; the click handler flips it only when the SDK
        // accepts the change.
        playBtn.setTag(true);
        mainLayout = findViewById(R.id.main_layout);

        shareBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        vrBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
    }

    private void setListener() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the bar back to a position in the duration's unit, e.g. duration 180 and
                // progress 5000 seek to 90.
                FHSDK.mp4SeekTo(FHSDK.mp4GetFileDuration() * seekBar.getProgress() / SEEK_BAR_MAX_NUM);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mainLayout.setVisibility(mainLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayInfo.playType = oldPlayType;
        PlayInfo.pbRecFilePath = oldPbRecFilePath;
        // Without this the self-rescheduling handler would keep running after the activity is
        // gone.
        myHandler.removeMessages(UPDATE_PROGRESS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.share_btn) {
            shareVideo(this, videoFile);
        } else if (id == R.id.vr_btn) {
            // FunctionUtils decides whether the mode turns on or off and reports it through the
            // listener, which only swaps the icon.
            FunctionUtils.switchVrMode(new FunctionUtils.OnSwitchVrModeListener() {
                @Override
                public void onOpen() {
                    vrBtn.setImageResource(R.drawable.ic_media_vr_on);
                }

                @Override
                public void onClose() {
                    vrBtn.setImageResource(R.drawable.ic_media_vr_off);
                }
            });
        } else if (id == R.id.play_btn) {
            boolean newStatus = !((boolean) playBtn.getTag());
            if (newStatus) {
                // Status 0 resumes and status 1 pauses; the tag and icon change only when the SDK
                // returns true.
                if (FHSDK.mp4SetPlayStatus(0)) {
                    playBtn.setTag(newStatus);
                    playBtn.setImageResource(android.R.drawable.ic_media_pause);
                }
            } else {
                if (FHSDK.mp4SetPlayStatus(1)) {
                    playBtn.setTag(newStatus);
                    playBtn.setImageResource(android.R.drawable.ic_media_play);
                }
            }
        }
    }

    /**
     * Same millisecond-based GMT formatting as in the H.264 player, with hour-of-day wrap at 24
     * hours.
     */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(time);
    }

    /**
     * Static and taking a Context so it can be used without this activity; it shares a raw file
     * URI typed as video.
     */
    public static void shareVideo(Context context, File videoFile) {
        Uri uri = Uri.fromFile(videoFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        context.startActivity(Intent.createChooser(shareIntent, "share"));
    }
}
