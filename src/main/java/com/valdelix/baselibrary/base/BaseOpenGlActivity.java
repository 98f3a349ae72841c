/*
 * Shows live video in a full-screen FrameLayout and stacks the subclass layout on top of it.
 * onCreate picks the renderer from the static PlayInfo settings: an IjkVideoView playing
 * PlayInfo.RTSPUrl when udpDevType is 7, a MyGLSurfaceView when decodeType is 4, and otherwise a
 * GLFrameSurface whose GLFrameRenderer is handed to MyMediaCodec as its output. The activity
 * registers with FHSDK so that cb_data calls reach onCbData. A handler polls until
 * PlayInfo.deviceId is set, then requests video or recreates the activity. setOutputVideo routes
 * decoded frames to the overridable onUpdateFrame.
 */
package com.valdelix.baselibrary.base;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.GLFrameSurface;
import com.valdelix.baselibrary.opengles.gl.MyGLSurfaceView;
import com.valdelix.baselibrary.opengles.glRecorder.GLRecorder;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class BaseOpenGlActivity extends BaseActivity implements Define.CbDataInterface {

    /**
     * Set only in the GLFrameSurface branch, so it is null for the Ijk and MyGLSurfaceView paths;
     * setOutputVideo relies on that null check.
     */
    public GLFrameRenderer mFrameRender;
    /**
     * Added to mLayout after the video view, so the inflated layout is drawn above the video.
     */
    public View contentView;
    protected ViewGroup mLayout;

    private GLFrameSurface glFrameSurface;

    private static final int RECONNECT_INTERVAL = 1500; //出错1.5秒后重试连接

    private MyGLSurfaceView glSurface;

    /**
     * Non-null only when udpDevType is 7; onStop and setOutputVideo use this to tell which
     * pipeline is active.
     */
    public IjkVideoView mjVideoView;

    /**
     * 开始播放时隐藏界面
     */
    private View[] mjHideView;
    /**
     * Applied both at creation and on every reconnect, so restarted playback keeps the same render
     * and aspect settings.
     */
    private static final int VIDEO_VIEW_ASPECT = 1;
    private static final int VIDEO_VIEW_RENDER = 2;


    /**
     * Builds mLayout before any subclass can call setContentView(int), which adds to mLayout and
     * would fail on a null layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullscreen();

        mLayout = new FrameLayout(this);

        if (PlayInfo.udpDevType == 7) {
            // The native libraries must be loaded before any IjkVideoView or player is created;
            // native_profileEnd in onDestroy pairs with the profileBegin below.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");

            mjVideoView = new IjkVideoView(this);
            mjVideoView.setBackgroundColor(Color.BLACK);
            mjVideoView.setRender(VIDEO_VIEW_RENDER);
            mjVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
            mLayout.addView(mjVideoView);
            // Listeners and options are set before setVideoPath and start, so the first prepare
            // already uses them.
            initMjListener();
            applyOptionsToVideoView(mjVideoView);
            mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
            mjVideoView.start();
        } else {
            if (PlayInfo.decodeType == 4) {
                glSurface = new MyGLSurfaceView(this);
                mLayout.addView(glSurface);
            } else {
                DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
                glFrameSurface = new GLFrameSurface(this);
                glFrameSurface.setEGLContextClientVersion(2);
                // GLSurfaceView requires the client version and config chooser before setRenderer,
                // which starts the render thread.
                glFrameSurface.setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
                mFrameRender = new GLFrameRenderer(getContext(), glFrameSurface, metrics);
                glFrameSurface.setRenderer(mFrameRender);
                mLayout.addView(glFrameSurface);
            }
            // Only the non-Ijk paths use MyMediaCodec; the Ijk player decodes the stream itself.
            init();
        }
        // Calls the View overload, not the overridden int overload, so mLayout becomes the window
        // root instead of being added to itself.
        setContentView(mLayout);
        FHSDK.registerNotifyCallBack(this);

        // With a known device id, video is requested at once when transMode is 0; with none,
        // message 2017 starts polling after 3000 ms.
        if (PlayInfo.deviceId != null && !PlayInfo.deviceId.isEmpty()) {
            if (PlayInfo.transMode == 0) {
                BaseApplication.getInstance().requestVideoData(true);
            }

        } else {
            myHandler.sendEmptyMessageDelayed(2017, 3000);
        }

        FHSDK.setPlayInfo(new PlayInfo());

    }

    /**
     * decodeType 4 passes null because MyGLSurfaceView has no GLFrameRenderer; every other type
     * gets mFrameRender as the decoder output target.
     */
    private void init() {
        if (PlayInfo.decodeType == 4) {
            MyMediaCodec.getInstance().init(null);
        } else {
            MyMediaCodec.getInstance().init(mFrameRender);
        }
    }


    /**
     * 初始化MJ视频监听
     */
    private void initMjListener() {
        // The views are only faded to alpha 0 over 1000 ms, not removed or made GONE; a later
        // reconnect fades them again from wherever they are.
        mjVideoView.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(IjkVideoView videoView) {
                //隐藏界面
                if (mjHideView != null && mjHideView.length > 0) {
                    for (final View mView : mjHideView) {
                        ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(mView, "alpha",
                                1.0f, 0.0f);
                        mObjectAnimator.setDuration(1000);
                        mObjectAnimator.start();

                    }


                }

            }
        });

        // Teardown is posted with no delay and the restart after RECONNECT_INTERVAL, so release
        // runs first; returning true marks the error handled, and this repeats on every error with
        // no retry limit.
        mjVideoView.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
            @Override
            public boolean onError(IjkVideoView videoView, int what, int extra) {
                mjVideoView.post(new Runnable() {
                    @Override
                    public void run() {
                        mjVideoView.stopPlayback();
                        mjVideoView.release(true);
                        mjVideoView.stopBackgroundPlay();
                    }
                });

                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mjVideoView.setRender(VIDEO_VIEW_RENDER);
                        mjVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                        mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
                        mjVideoView.start();
                    }
                }, RECONNECT_INTERVAL);

                return true;
            }
        });

        mjVideoView.setOnReceivedRtcpSrDataListener(new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(IjkVideoView iVideoView, byte[] bytes) {

            }
        });

        mjVideoView.setOnReceivedDataListener(new IjkVideoView.IVideoView.OnReceivedDataListener() {
            @Override
            public void onReceivedData(IjkVideoView iVideoView, byte[] bytes) {

            }
        });

        // Completion releases the player with no restart, unlike the error path.
        mjVideoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkVideoView mp) {
                mjVideoView.stopPlayback();
                mjVideoView.release(true);
                mjVideoView.stopBackgroundPlay();
            }
        });

        // Every frame the Ijk view delivers is passed to onUpdateFrame.
        mjVideoView.setOnReceivedFrameListener(new IjkVideoView.IVideoView.OnReceivedFrameListener() {
            @Override
            public void onReceivedFrame(IjkVideoView iVideoView, byte[] bytes, int w, int h, int frameIdx) {

                onUpdateFrame(bytes, w, h);
            }
        });
    }


    /**
     * Message 2017 polls every 1000 ms until deviceId is non-empty. Pending 2017 copies are then
     * removed. For decodeType 4 or udpDevType 7 the pipeline was fixed in onCreate, so the
     * activity is recreated; otherwise video is requested when transMode is 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2017) {
                if (PlayInfo.deviceId != null && !PlayInfo.deviceId.isEmpty()) {
                    myHandler.removeMessages(2017);
                    if (PlayInfo.decodeType == 4 || PlayInfo.udpDevType == 7) {
                        BaseOpenGlActivity.this.recreate(); // 重新创建一下进行连接
                    } else {
                        if (PlayInfo.transMode == 0) {
                            BaseApplication.getInstance().requestVideoData(true);
                        }
                    }
                } else {
                    myHandler.sendEmptyMessageDelayed(2017, 1000);
                }
            }

        }
    };


    /**
     * Must run before setVideoPath, because the view reads its options when it opens the stream.
     */
    private void applyOptionsToVideoView(IjkVideoView mVideoView) {
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0);
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 2);
        options.setPlayerOption("readtimeout", 5000000);
        
        options.setPlayerOption("preferred-image-type", 0); /* 0: default device acceleration type; 1: HW png in AMediaImage(Android 5.0+);2:SW png in AVFrame(FFmpeg's raw data) */
        options.setPlayerOption("image-quality-min", 2);  /* JPEG/PNG image quality. 2 best; 31 worst. */
        options.setPlayerOption("image-quality-max", 20);  /* JPEG/PNG image quality. 2 best; 31 worst. */

        options.setPlayerOption("preferred-video-type", 2);  /* 1: JPEG; 2: H264 */
        options.setPlayerOption("video-need-transcoding", 1);  /* transcode video from jpeg to h264. 0: only preferred type; 1: transcode when needed; 2: transcode all */
        options.setPlayerOption("mjpeg-pix-fmt", 1);  /* pixel format for MJPEG decoders. 0: YUV; 1: RGB */

        options.setPlayerOption("video-quality-min", 2);  /* Our transcoded h264 video quality. 2 best; 31 worst. */
        options.setPlayerOption("video-quality-max", 20);  /* Our transcoded h264 video quality. 2 best; 31 worst. */

        options.setPlayerOption("x264-option-preset", 0);  /* Our transcoded h264 video preset. 0:none;1:ultrafast;2:superfast;3:veryfast;4:faster;5:fast;6:medium;7:slow;8:slower;9:veryslow;10:placebo; */
        options.setPlayerOption("x264-option-tune", 5);  /* Our transcoded h264 video tune. 0:none;1:film;2:animation;3:grain;4:stillimage;5:fastdecode;6:zerolatency; */
        options.setPlayerOption("x264-option-profile", 1);  /* Our transcoded h264 video profile. 0:none;1:baseline;2:main;3:high */
        options.setPlayerOption("x264-params", "crf=20");

        mVideoView.setOptions(options);
    }

    /**
     * glFrameSurface is null outside the GLFrameSurface path; register here pairs with unregister
     * in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (glFrameSurface != null)
            glFrameSurface.registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glFrameSurface != null)
            glFrameSurface.unregisterListener();
    }

    /**
     * Without background play, the player is fully released here, so playback does not resume by
     * itself on return; with it, the view only enters background mode.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mjVideoView != null) {
            if (!mjVideoView.isBackgroundPlayEnabled()) {
                mjVideoView.stopPlayback();
                mjVideoView.release(true);
                mjVideoView.stopBackgroundPlay();
            } else {
                mjVideoView.enterBackground();
            }

        }
    }

    /**
     * The SDK callback is removed first so no cb_data arrives during teardown; profileEnd runs
     * only when udpDevType is still 7, matching profileBegin in onCreate.
     */
    @Override
    protected void onDestroy() {
        FHSDK.unRegisterNotifyCallBack();
        BaseApplication.getInstance().requestVideoData(false);
        MyMediaCodec.getInstance().unInit();
        myHandler.removeCallbacksAndMessages(null);
        if (PlayInfo.udpDevType == 7) {
            IjkMediaPlayer.native_profileEnd();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null parent drops the root's XML layout params, so addView gives it
        // FrameLayout defaults, which fill the frame.
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        mLayout.addView(contentView);
    }

    /**
     * 设置开始播放时隐藏的界面
     *
     * @param views 界面view
     */
    public void setMJHideView(View... views) {
        // The array is only read in onPrepared, so views must be set before playback prepares to
        // be faded.
        mjHideView = views;
    }

    /**
     * Delegates so subclasses override onCbData rather than the SDK interface method.
     */
    @Override
    public void cb_data(int type, byte[] data, int dataSize) {
        onCbData(type, data, dataSize);
    }

    /**
     * Type 0 carries a recorded file path, decoded from the whole array with the default charset
     * (dataSize is ignored). Type 4 asks for an I-frame, and every other type is ignored.
     */
    public void onCbData(int type, byte[] data, int dataSize) {
        switch (type) {
            case 0: {
                // 录像文件路径，刷新媒体库
                String filePath = new String(data, 0, data.length);
                // An empty path returns before any media-store refresh is attempted.
                if (ObjectUtils.isEmpty(filePath)) return;
                File file = new File(filePath);
                FileUtils.refreshMediaFile(getContext(), file);
            }
            break;

            case SwitchType.CB_DATA_REQUEST_I: {
                BaseApplication.getInstance().requestIFrame();
                break;
            }

            default:
                break;
        }
    }

    /**
     * The Ijk view wins when present; otherwise a YUV listener is installed or removed on the
     * renderer. In the MyGLSurfaceView path both are null and this does nothing.
     */
    public void setOutputVideo(boolean mOutputVideo) {
        if (mjVideoView != null) {
            mjVideoView.setOutputVideo(mOutputVideo);
        } else if (mFrameRender != null) {
            if (mOutputVideo) {
                mFrameRender.setOnYuvUpdateListener(new GLFrameRenderer.OnYuvUpdateListener() {
                    @Override
                    public void onUpdate(byte[] bytes, int w, int h) {
                        onUpdateFrame(bytes, w, h);
                    }
                });
            } else {
                mFrameRender.setOnYuvUpdateListener(null);
            }
        }
    }

    /**
     * Empty hook for subclasses; fed by the Ijk frame listener or the renderer's YUV listener
     * installed through setOutputVideo.
     */
    public void onUpdateFrame(byte[] bytes, int w, int h) {

    }
}
