/*
 * Stand-in for the ijkplayer video view (the renderer used when udpDevType is 7). It keeps its
 * settings, path, listeners and VR flag; it plays nothing and calls no listener by itself.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView videoView);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView videoView, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView videoView);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView videoView, byte[] data);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView videoView, byte[] frame, int width, int height, int frameIdx);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView videoView, int errorCode, String filePath);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView videoView, int errorCode, String filePath);
        }
    }

    private int render;
    private int aspectRatio;
    private IjkMpOptions options;
    private String path;
    private boolean playing;
    private boolean outputVideo;
    private boolean vrMode;
    private IVideoView.OnPreparedListener preparedListener;
    private IVideoView.OnErrorListener errorListener;
    private IVideoView.OnCompletionListener completionListener;
    private IVideoView.OnReceivedRtcpSrDataListener rtcpSrDataListener;
    private IVideoView.OnReceivedDataListener dataListener;
    private IVideoView.OnReceivedFrameListener frameListener;
    private IVideoView.OnTookPictureListener tookPictureListener;
    private IVideoView.OnRecordVideoListener recordVideoListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public void setRender(int render) {
        this.render = render;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setOptions(IjkMpOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void start() {
        playing = true;
    }

    public void stopPlayback() {
        playing = false;
    }

    /**
     * clearTargetState is ignored in this stub, unlike ijkplayer's view, which releases its player
     * and only resets the state it was asked to reach when the flag is set.
     */
    public void release(boolean clearTargetState) {
        playing = false;
    }

    /** Background play is never enabled here. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }

    /** Whether decoded frames go to the OnReceivedFrameListener. */
    public void setOutputVideo(boolean outputVideo) {
        this.outputVideo = outputVideo;
    }

    public void takePicture(String dirPath, String fileName, int width, int height, int count) {
    }

    public void startRecordVideo(String dirPath, String fileName, int width, int height) {
    }

    public void stopRecordVideo() {
    }

    public boolean isVrMode() {
        return vrMode;
    }

    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
        rtcpSrDataListener = l;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
        dataListener = l;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
        frameListener = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        tookPictureListener = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        recordVideoListener = l;
    }
}
