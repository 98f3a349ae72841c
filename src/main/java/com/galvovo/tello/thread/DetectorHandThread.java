package com.galvovo.tello.thread;

import android.os.Handler;

import com.valdelix.macrochip.sdk.JNIManage;

/**
 * Runs hand detection on the latest video frame. While action is on, a gesture seen on two
 * detections in a row that differs from the current one is reported once to the handler: photo
 * (1) as HAND_PHOTO, which starts the countdown, video (2) as HAND_VIDEO. Reporting turns action
 * off; the receiver turns it on again when it is done.
 */
public class DetectorHandThread extends Thread {
    public static final int HAND_PHOTO = 180501;
    public static final int HAND_VIDEO = 180502;
    private static final int GESTURE_PHOTO = 1;

    private final Handler callBackHandler;
    private final Object lock = new Object();
    private byte[] yuvData;
    private int yuvWidth, yuvHeight;
    private volatile boolean run = true;
    private volatile boolean recording;
    private volatile boolean action = true;
    private volatile int nowHand = -1;
    private volatile int lastHand = -1;

    public DetectorHandThread(Handler handler) {
        this.callBackHandler = handler;
    }

    @Override
    public void run() {
        while (run) {
            byte[] data;
            int w, h;
            // Takes the latest frame, so each frame is detected once and older ones are skipped.
            synchronized (lock) {
                data = yuvData;
                yuvData = null;
                w = yuvWidth;
                h = yuvHeight;
            }
            if (data == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // cancel() interrupts the wait; the loop then sees run as false.
                }
                continue;
            }
            int hand = JNIManage.detectHand(data, w, h);
            // No photo countdown while recording; the gesture is ignored and action stays on.
            if (action && hand != -1 && hand == lastHand && hand != nowHand
                    && !(hand == GESTURE_PHOTO && recording)) {
                nowHand = hand;
                action = false;
                callBackHandler.sendEmptyMessage(hand == GESTURE_PHOTO ? HAND_PHOTO : HAND_VIDEO);
            }
            lastHand = hand;
        }
    }

    public void setYuvInfo(byte[] data, int width, int height) {
        synchronized (lock) {
            yuvData = data;
            yuvWidth = width;
            yuvHeight = height;
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setNowHand(int nowHand) {
        this.nowHand = nowHand;
    }

    public void setLastHand(int lastHand) {
        this.lastHand = lastHand;
    }

    public void cancel() {
        run = false;
        interrupt();
    }
}
