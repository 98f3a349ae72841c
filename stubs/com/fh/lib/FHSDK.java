/*
 * Stand-in for the drone camera module's SDK. It keeps the registered callback and the play
 * settings, writes the local recording files, and plays a recorded file back as a running
 * position (duration from MediaMetadataRetriever) on the main looper's clock; while an H.264
 * recording (playType 3) plays it reports type 3 (a new timestamp) to the callback every 500 ms.
 */
package com.fh.lib;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

public class FHSDK {

    private static final int CB_DATA_PTS = 3;
    private static final long PTS_PERIOD = 500;

    private static Define.CbDataInterface callBack;
    private static PlayInfo playInfo;
    private static FileOutputStream recordFile;
    private static long encoders;

    /** Playback: the file's play type (0 none), its length, and the position at anchorTime. */
    private static int playType;
    private static long durationMs;
    private static long positionMs;
    private static long anchorTime;
    private static boolean playing;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable ptsReport = new Runnable() {
        @Override
        public void run() {
            if (callBack != null) {
                callBack.cb_data(CB_DATA_PTS, new byte[0], 0);
            }
            // The last report is the one at the end of the file.
            if (position() < durationMs) {
                handler.postDelayed(this, PTS_PERIOD);
            }
        }
    };

    public static void registerNotifyCallBack(Define.CbDataInterface cb) {
        callBack = cb;
    }

    public static void unRegisterNotifyCallBack() {
        callBack = null;
    }

    /** Play type 3 (recorded H.264) or 6 (MP4) starts playing PlayInfo.pbRecFilePath; any other stops playback. */
    public static void setPlayInfo(PlayInfo info) {
        playInfo = info;
        playType = PlayInfo.playType == 3 || PlayInfo.playType == 6 ? PlayInfo.playType : 0;
        durationMs = playType == 0 ? 0 : readDuration(PlayInfo.pbRecFilePath);
        playing = playType != 0;
        moveTo(0);
    }

    private static long readDuration(String path) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            // an unreadable file has no length
        }
        return duration;
    }

    private static long position() {
        long pos = playing ? positionMs + SystemClock.uptimeMillis() - anchorTime : positionMs;
        return Math.min(pos, durationMs);
    }

    private static void moveTo(long ms) {
        positionMs = Math.max(0, Math.min(ms, durationMs));
        anchorTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(ptsReport);
        if (playing && playType == 3) {
            handler.postDelayed(ptsReport, PTS_PERIOD);
        }
    }

    private static boolean setPlaying(boolean play) {
        long pos = position();
        playing = play;
        moveTo(pos);
        return true;
    }

    /** Timestamp of the current frame in ms, on the clock of getRecPlayTimeInfo. */
    public static long getCurrentPts() {
        return position();
    }

    /** The recording runs from timestamp 0 to its length, in microseconds. */
    public static void getRecPlayTimeInfo(Define.PBRecTime time) {
        time.pbStartTime = 0;
        time.pbStopTime = durationMs * 1000;
    }

    /** Percent played, 100 at the end. */
    public static int getRecPlayProgress() {
        return durationMs > 0 ? (int) (position() * 100 / durationMs) : 0;
    }

    public static boolean locateJumpPlayBack(int percent) {
        moveTo(durationMs * percent / 100);
        return true;
    }

    public static boolean locatePausePBPlay() {
        return setPlaying(false);
    }

    public static boolean locateContinuePBPlay() {
        return setPlaying(true);
    }

    public static int mp4GetCurSec() {
        return (int) (position() / 1000);
    }

    public static int mp4GetFileDuration() {
        return (int) (durationMs / 1000);
    }

    public static boolean mp4SeekTo(int sec) {
        moveTo(sec * 1000L);
        return true;
    }

    /** 1 pauses, 0 resumes. */
    public static boolean mp4SetPlayStatus(int status) {
        return setPlaying(status == 0);
    }

    public static boolean startLocalRecordMP4Ex(long userID, int width, int height, int fps, String path) {
        return startLocalRecord(path);
    }

    public static void stopLocalRecordMP4Ex() {
        stopLocalRecord();
    }

    /** Creates the file at path; the module's stream would be written into it. */
    public static boolean startLocalRecord(String path) {
        try {
            recordFile = new FileOutputStream(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void stopLocalRecord() {
        if (recordFile != null) {
            try {
                recordFile.close();
            } catch (IOException e) {
                // nothing was written that could be lost
            }
            recordFile = null;
        }
    }

    /** The device takes the photo itself. */
    public static void setShotOn() {
    }

    /** AAC encoder for the talk channel: takes the samples and keeps nothing. */
    public static long faacCreateEncoder(int sampleRate, int bitsPerSample, int channels) {
        return ++encoders;
    }

    public static void faacEncode(long hEncoder, byte[] samples, int size) {
    }

    public static void faacDeleteEncoder(long hEncoder) {
    }

    public static void stopTalk() {
    }

    /** Fisheye view settings for the window hWin; a 180° lens tilts at most 90° and backs off to depth 1. */
    public static void setImagingType(long hWin, int type) {
    }

    public static void setStandardCircle(long hWin, int x, int y, int r) {
    }

    public static float getMaxZDepth(long hWin) {
        return 1f;
    }

    public static float getMaxVDegress(long hWin) {
        return 90f;
    }
}
