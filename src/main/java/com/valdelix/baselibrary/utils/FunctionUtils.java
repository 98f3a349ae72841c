/*
 * Static entry points route photo, video, mirror and VR-mode actions by PlayInfo.udpDevType,
 * PlayInfo.transMode and PlayInfo.deviceId. Type 7 works through the activity's IjkVideoView and
 * reports results from that view's callbacks. The other nonzero types record locally through FHSDK
 * (MP4, raw H264, or a scaled copy via RecorderThread and GLFrameRenderer), can add microphone
 * audio, and tell the device to start or stop over UDP, TCP or a text TCP command. Each start
 * stores its file in videoFilePath; the matching stop call refreshes the media store with that
 * file and clears it, so stop must follow a start on the same path.
 */
package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.connect.ReceiveImageUtils;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.RecorderThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class FunctionUtils {

    /**
     * One instance shared by record and recordByH264, created on the first recording with audio
     * and stopped by any stop on those paths if it exists.
     */
    private static AudioRecordUtils audioRecordUtils;
    /**
     * Holds the file of whichever path started last; null between recordings.
     */
    private static String videoFilePath;
    public static RecorderThread recorderThread;//指定分辨转码的录像线程
    /**
     * Fisheye view index for type 6, cycling 0..3; starting at 1 makes the first switch land on 2.
     */
    private static int fisheyeMode = 1;

    /**
     * 拍照
     * @param activity
     * @param listener
     */
    public static void photograph(final BaseOpenGlActivity activity, OnPhotographListener listener) {

        // When image reception is enabled, a ReceiveImageUtils with saving off is started with
        // FHSDK.setShotOn, and the device-type branches below are skipped.
        if(ReceiveImageUtils.isEnabled()){//图片拍摄
            ReceiveImageUtils imageUtils = new ReceiveImageUtils(null);
            imageUtils.setSaveImage(false);
            imageUtils.start();
            FHSDK.setShotOn();
            if(listener != null) listener.onSuccess();
            return;
        }

        // For these types the shot goes through FHSDK and the device is told over UDP when
        // transMode is 0, otherwise over TCP.
        if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                || PlayInfo.udpDevType == 6 || PlayInfo.udpDevType == 8
                || PlayInfo.udpDevType == 9 || PlayInfo.udpDevType == 10) {
            FHSDK.setShotOn();
            if (PlayInfo.transMode == 0) {
                BaseApplication.getInstance().udpStartPhoto();
            } else {
                BaseApplication.getInstance().tcpStartPhoto();
            }
            if(listener != null) listener.onSuccess();
        } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
            FHSDK.setShotOn();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date currentTime = new Date();
            String dateString = simpleDateFormat.format(currentTime);
            // Types 4 and 5 get a text command: "photo", two spaces, a 14-digit local
            // yyyyMMddHHmmss stamp and CRLF.
            String cmdString = "photo  " + dateString + "\r\n";
            BaseApplication.getInstance().writeTCPCmd(cmdString);
            if(listener != null) listener.onSuccess();
        } else if (PlayInfo.udpDevType == 7) {

            // -1 is passed for both sizes unless mj720p is set, which gives 1280x720.
            int width = -1;
            int height = -1;

            try {
                if (ConfigureInfo.mj720p) {
                    width = 1280;
                    height = 720;
                }

                String imageDirPath = FileUtils.createMjImageDir(BaseApplication.SAVE_PATH);
                String imageFilePath = FileUtils.createMjImageFileName();
                LogUtils.i(imageDirPath, imageFilePath);
                activity.mjVideoView.takePicture(imageDirPath, imageFilePath, width, height, 1);
                // The listener is registered after takePicture. A negative code is logged as an
                // error, 1 reports success, 0 refreshes the media store with the file, and other
                // codes are ignored.
                activity.mjVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
                    @Override
                    public void onTookPicture(IjkVideoView ijkVideoView, int errorCode, String filePath) {

                        if (errorCode < 0) {
                            LogUtils.e("拍照发生错误");
                        } else if (errorCode == 1) {
                            if(listener != null) listener.onSuccess();
                        } else if (errorCode == 0) {

                            if (!ObjectUtils.isEmpty(filePath)) {
                                FileUtils.refreshMediaFile(activity, new File(filePath));
                            }

                            LogUtils.i("已拍摄：" + filePath);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void record(BaseOpenGlActivity activity, boolean hasAudio, boolean isControl, OnRecordListener recordListener) {
        // Type 7 starts (isControl true) or stops view recording. In both cases the callback is
        // registered after that call.
        if (7 == PlayInfo.udpDevType) {
            if (isControl) {
                String videoDirPath = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH);
                String videoPath = FileUtils.createMjVideoFileName();
                int width = -1;
                int height = -1;
                if (ConfigureInfo.mj720p) {
                    width = 1280;
                    height = 720;
                }
                try {
                    activity.mjVideoView.startRecordVideo(videoDirPath, videoPath, width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.mjVideoView.stopRecordVideo();
            }

            activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
                @Override
                public void onRecordVideo(IjkVideoView ijkVideoView, int errorCode, String filePath) {

                    // Negative codes are errors, 0 means started and calls onStart; any positive
                    // code means stopped, refreshes the file and calls onStop.
                    if (errorCode < 0) {//错误
                        LogUtils.e("录像发生错误");
                    } else if (errorCode == 0) {//开始
                        if (recordListener != null)
                            recordListener.onStart();
                    } else {//停止
                        if (!ObjectUtils.isEmpty(filePath)) {
                            FileUtils.refreshMediaFile(activity, new File(filePath));
                        }

                        if (recordListener != null)
                            recordListener.onStop();
                    }
                }
            });

        } else if (PlayInfo.udpDevType != 0) {
            if (isControl) {
                videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                int width, height;
                int fps;
                // Example: type 1 records 720x576 at 25 fps; type 9 or device id "1080P-5G"
                // records 1920x1080 at 20 fps; any other type, such as 2, records 1280x720 at 25
                // fps.
                if (PlayInfo.udpDevType == 1) {
                    width = 720;
                    height = 576;
                    fps = 25;
                } else if (PlayInfo.udpDevType == 9 || "1080P-5G".equals(PlayInfo.deviceId)) {
                    width = 1920;
                    height = 1080;
                    fps = 20;
                } else {
                    width = 1280;
                    height = 720;
                    fps = 25;
                }

                // Audio, the device command and onStart all depend on the local MP4 start
                // succeeding; if it fails, no listener call is made.
                if (FHSDK.startLocalRecordMP4Ex(PlayInfo.userID, width, height, fps, videoFilePath)) {
                    if (hasAudio) {
                        if (audioRecordUtils == null){
                            audioRecordUtils = new AudioRecordUtils();
                        }
                        audioRecordUtils.startRecording();
                    }
                    // Same transport choice as photograph: UDP when transMode is 0, TCP otherwise.
                    if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                            || PlayInfo.udpDevType == 6 || PlayInfo.udpDevType == 8
                            || PlayInfo.udpDevType == 9 || PlayInfo.udpDevType == 10) {
                        if (PlayInfo.transMode == 0) {
                            BaseApplication.getInstance().udpStartRecord();
                        } else {
                            BaseApplication.getInstance().tcpStartRecord();
                        }
                    } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                        Date currentTime = new Date();
                        String dateString = simpleDateFormat.format(currentTime);
                        // Types 4 and 5 receive "begin" with the same 14-digit timestamp format
                        // and CRLF.
                        String cmdString = "begin " + dateString + "\r\n";
                        BaseApplication.getInstance().writeTCPCmd(cmdString);
                    }

                    if (recordListener != null)
                        recordListener.onStart();
                }
            } else {
                // Stop order: tell the device, end the local MP4, stop audio, call onStop, then
                // register the file with the media store.
                if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                        || PlayInfo.udpDevType == 6 || PlayInfo.udpDevType == 8
                        || PlayInfo.udpDevType == 9 || PlayInfo.udpDevType == 10) {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                    // Types 4 and 5 end with a plain "end" line.
                    String cmdString = "end\r\n";
                    BaseApplication.getInstance().writeTCPCmd(cmdString);
                }

                FHSDK.stopLocalRecordMP4Ex();
                if(audioRecordUtils != null){
                    audioRecordUtils.stopRecording();
                }
                if (recordListener != null)
                    recordListener.onStop();

                // Skipped when no path is held, for example a stop with no earlier start.
                if (!ObjectUtils.isEmpty(videoFilePath)) {
                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                }
                videoFilePath = null;
            }
        }
    }

    /**
     * 指定分辨率转码录像
     * @param hasAudio
     * @param isControl
     * @param recordListener
     * @param width
     * @param height
     * @param transferTypes
     */
    public static void record(boolean hasAudio, boolean isControl, OnRecordListener recordListener, int width, int height, String... transferTypes) {
        // A null or empty transferTypes array, or no entry equal to PlayInfo.deviceId, falls back
        // to the normal record path.
        boolean findType = false;

        // Only a non-empty array triggers the search below; otherwise findType stays false.
        if(transferTypes != null && transferTypes.length > 0){
            findType = true;
        }

        if(findType){
            // Each non-matching entry resets findType and a match breaks out, so it ends true only
            // if some entry equals deviceId. Example: {"A","B"} with id "B" goes false then true.
            for(String transferType : transferTypes){
                if(transferType.equals(PlayInfo.deviceId)){
                    findType = true;
                    break;
                }else{
                    findType = false;
                }
            }
        }

        // A zero width or height also takes the fallback, so both sizes must be nonzero for scaled
        // recording.
        if(!findType || width==0 || height==0){
            // The fallback has no activity to record type 7 through its view, so type 7 is not
            // recorded here.
            if (7 != PlayInfo.udpDevType) FunctionUtils.record(null,hasAudio,isControl,recordListener);
            return;
        }

        // Start creates a scaled-file path, starts a RecorderThread at the requested size, then
        // sets the renderer's scaleRecord flag. recordListener is called without a null check on
        // this path, so callers must pass one.
        if(isControl) {
            videoFilePath = FileUtils.createVideoFileByScale(BaseApplication.SAVE_PATH);
            recorderThread = new RecorderThread(width, height, videoFilePath);
            recorderThread.start();
            GLFrameRenderer.scaleRecord = true;
            recordListener.onStart();
        }else {
            // The flag is cleared before the thread ends. recorderThread must be non-null here, so
            // a scaled start must come first.
            GLFrameRenderer.scaleRecord = false;
            recorderThread.end();
            recorderThread = null;
            recordListener.onStop();

            if (!ObjectUtils.isEmpty(videoFilePath)) {
                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
            }
            videoFilePath = null;
        }
    }

    /**
     * OpenGL录像
     * @param isControl
     * @param recordListener
     */
    public static void recordByGL(boolean isControl, OnRecordListener recordListener){
        // Acts only on nonzero types other than 7 whose decodeType is not 4. The listener is
        // notified before the renderer's glRecord flag is set, and it must be non-null. This path
        // creates no file and refreshes nothing.
        if (PlayInfo.udpDevType != 0 &&
                7 != PlayInfo.udpDevType &&
                4 != PlayInfo.decodeType) {

            if(isControl) recordListener.onStart();
            else recordListener.onStop();
            GLFrameRenderer.glRecord = isControl;
        }
    }

    /**
     * H264录像
     * @param context
     * @param isControl
     * @param recordListener
     */
    public static void recordByH264(Context context, boolean hasAudio, boolean isControl, OnRecordListener recordListener) {

        // Mirrors the MP4 branch of record, but uses FHSDK's H264 start/stop with a fixed file and
        // no resolution choice, and refreshes the media store through the given context.
        if (7 != PlayInfo.udpDevType &&
                PlayInfo.udpDevType != 0) {

            if (isControl) {
                videoFilePath = FileUtils.createH264VideoFile(BaseApplication.SAVE_PATH);
                // Audio, device command and onStart run only if the local start returns true.
                if (FHSDK.startLocalRecord(videoFilePath)) {
                    if(hasAudio){
                        if (audioRecordUtils == null){
                            audioRecordUtils = new AudioRecordUtils();
                        }
                        audioRecordUtils.startRecording();
                    }
                    if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                            || PlayInfo.udpDevType == 6 || PlayInfo.udpDevType == 8
                            || PlayInfo.udpDevType == 9 || PlayInfo.udpDevType == 10) {
                        if (PlayInfo.transMode == 0) {
                            BaseApplication.getInstance().udpStartRecord();
                        } else {
                            BaseApplication.getInstance().tcpStartRecord();
                        }
                    } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
                        Date currentTime = new Date();
                        String dateString = simpleDateFormat.format(currentTime);
                        String cmdString = "begin " + dateString + "\r\n";
                        BaseApplication.getInstance().writeTCPCmd(cmdString);
                    }

                    if(recordListener != null) recordListener.onStart();

                }

            } else {
                // Same stop order as record: device command, local stop, audio, onStop, media
                // refresh.
                if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                        || PlayInfo.udpDevType == 6 || PlayInfo.udpDevType == 8
                        || PlayInfo.udpDevType == 9 || PlayInfo.udpDevType == 10) {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                    String cmdString = "end\r\n";
                    BaseApplication.getInstance().writeTCPCmd(cmdString);
                }

                FHSDK.stopLocalRecord();
                if(audioRecordUtils != null){
                    audioRecordUtils.stopRecording();
                }

                if(recordListener != null) recordListener.onStop();

                if (!ObjectUtils.isEmpty(videoFilePath)) {
                    FileUtils.refreshMediaFile(context, new File(videoFilePath));
                }
                videoFilePath = null;
            }
        }
    }

    public static void switchRev(){
        // Flips PlayInfo.mirror and sends the matching one-byte UDP command. Example: mirror false
        // sends 0x2 and becomes true; true sends 0x1 and becomes false.
        boolean isMirror = !PlayInfo.mirror;
        if (isMirror) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x1});
        }
        PlayInfo.mirror = isMirror;
    }

    /**
     * Same commands as switchRev, but sets the given state instead of toggling.
     */
    public static void setRev(boolean isMirror){
        if(isMirror) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x1});
        }
        PlayInfo.mirror = isMirror;
    }

    public static void switchVrMode(final BaseOpenGlActivity activity, OnSwitchVrModeListener switchVrModeListener) {

        /**
         * (fisheyeMode+1) displayMode eyeMode hDegrees vDegrees
         * 0                0           0       0         0
         * 1                0           3       0         maxVDegress
         * 2                3           0       0         0
         * 3                5           0       0         0
         */

        boolean is3D = false;

        // Type 6 steps the fisheye index and sets the renderer per the table; this branch calls no
        // listener.
        if(PlayInfo.udpDevType == 6){
            // Example: from 3 the index becomes 4 and wraps to 0.
            fisheyeMode++;
            if(fisheyeMode>3){
                fisheyeMode=0;
            }

            GLFrameRenderer.ctrlIndex = 0;
            GLFrameRenderer.bMixMode = false;

            // Imaging type, circle and view angles are reset before every mode, so no setting from
            // the previous mode carries over.
            FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
            FHSDK.setStandardCircle(GLFrameRenderer.hWin, 0, 0, 0);

            GLFrameRenderer.eyeMode = 0;
            GLFrameRenderer.vDegrees = 0;
            GLFrameRenderer.hDegrees = 0;

            switch (fisheyeMode){
                case 0:
                    GLFrameRenderer.displayMode = 0;
                    // Mode 0 also sets depth to the window's maximum Z depth, which the table does
                    // not show.
                    GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                    break;
                case 1:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 0x03;
                    GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hWin);
                    break;
                case 2:
                    GLFrameRenderer.displayMode = 0x03;
                    break;
                case 3:
                    GLFrameRenderer.displayMode = 0x05;
                    break;
            }
        } else if (7 == PlayInfo.udpDevType) {
            // Type 7 toggles the view's VR mode and returns after reporting onOpen or onClose.
            if (!activity.mjVideoView.isVrMode()) {
                activity.mjVideoView.setVrMode(true);
                if(switchVrModeListener != null) switchVrModeListener.onOpen();
                return;
            } else {
                activity.mjVideoView.setVrMode(false);
                if(switchVrModeListener != null) switchVrModeListener.onClose();
                return;
            }
        } else {
            // Other types toggle the decoder between 3D and fullscreen, reporting onOpen when
            // entering 3D.
            if (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D) {
                is3D = true;
            }
            LogUtils.d("is3D",is3D);
            if (!is3D) {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);

                if(switchVrModeListener != null) switchVrModeListener.onOpen();
            } else {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);

                if(switchVrModeListener != null) switchVrModeListener.onClose();
            }
        }
    }

    /**
     * Toggles the decoder between 3D and fullscreen for any device type, without the type checks
     * above.
     */
    public static void switchVrMode(OnSwitchVrModeListener switchVrModeListener){
        boolean vrMode = false;
        if (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D) {
            vrMode = true;
        }

        if(!vrMode){//开vr
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);
            if(switchVrModeListener != null) switchVrModeListener.onOpen();
        }else {//关闭vr
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);
            if(switchVrModeListener != null) switchVrModeListener.onClose();
        }
    }

    public interface OnPhotographListener {
        void onSuccess();
    }

    /**
     * On type 7 these fire from the view's recording callback; on other paths they are called
     * directly within the record call.
     */
    public interface OnRecordListener {
        void onStart();

        void onStop();
    }

    public interface OnSwitchVrModeListener {
        void onOpen();

        void onClose();
    }
}
