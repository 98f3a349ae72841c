/*
 * Feeds YUV frames to JNIManage.setYUVData on a worker loop and reports each outcome to a Handler.
 * Producers call setYuvInfo, which keeps a queue of at most 10 frames that all share one size. The
 * loop takes the oldest frame and runs the tracker with the current follow flag and rectangle. It
 * then sends TRACK_LOSE when the target is lost, TRACK_RESULT with a copy of resultRect, and
 * TRACK_TIME with the elapsed milliseconds. setFollowData turns following on; a loss turns it off.
 */
package com.galvovo.tello.thread;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

import java.util.LinkedList;
import java.util.Queue;

public class TrackThread extends Thread {

    /**
     * This array is passed to every tracker call and reused across frames.
     */
    private int[] resultRect = new int[4];
    private volatile int[] followData = new int[4];
    private volatile boolean follow;
    private volatile boolean run = true;

    private Handler callBackHandler;
    private final Queue<byte[]> yuvQueue = new LinkedList<>();

    private int yuvWidth, yuvHeight;
    /**
     * Message codes for the handler. TRACK_RESULT carries an int[] and TRACK_TIME carries a boxed
     * long of milliseconds.
     */
    public static final int TRACK_LOSE = 180600;
    public static final int TRACK_RESULT = TRACK_LOSE + 1;
    public static final int TRACK_TIME = TRACK_RESULT + 1;

    public TrackThread(Handler handler) {
        this.callBackHandler = handler;
    }

    @Override
    public void run() {
        super.run();
        while (run) {
            // Queue access is always under this lock, so producers and the loop never touch the
            // queue at the same time.
            synchronized (yuvQueue) {
                if (yuvQueue.isEmpty()) {
                    continue;
                }
                long startTime = System.currentTimeMillis();
                byte[] yuvData = yuvQueue.poll();
                //该方法有返回值
                /*这里明确设置1.是或否追踪，2.追踪的矩形坐标*/
                boolean lost = JNIManage.setYUVData(yuvData, yuvWidth, yuvHeight, resultRect,
                        follow, followData);
                if (lost) {
                    // Once the target is lost, later frames are run with follow off until
                    // setFollowData or setFollow turns it back on.
                    follow = false;
                    /*丢失*/
                    callBackHandler.sendEmptyMessage(TRACK_LOSE);
                }
                Message message = new Message();
                // Each result goes out as its own copy, so later frames do not overwrite it.
                message.obj = resultRect.clone();
                message.what = TRACK_RESULT;
                callBackHandler.sendMessage(message);
                /*追踪时间*/
                long elapsed = System.currentTimeMillis() - startTime;
                Message timeMessage = new Message();
                timeMessage.obj = elapsed;
                timeMessage.what = TRACK_TIME;
                callBackHandler.sendMessage(timeMessage);

            }
        }
    }

    public void setYuvInfo(byte[] data, int yuvWidth, int yuvHeight) {
        synchronized (yuvQueue) {
            // The size applies to every frame still queued, so frames of another size are dropped.
            if (yuvWidth != this.yuvWidth || yuvHeight != this.yuvHeight) {
                yuvQueue.clear();
            }
            this.yuvWidth = yuvWidth;
            this.yuvHeight = yuvHeight;
            yuvQueue.offer(data);
            // When the queue goes over 10 frames, the oldest frames are dropped so the tracker
            // works on recent ones.
            while (yuvQueue.size() > 10) {
                yuvQueue.poll();
            }
        }

    }

    /**
     * Runs one frame on the calling thread and sends the same three messages. It first sets run to
     * false, which ends the background loop.
     */
    public void setYuvInfoBySync(byte[] data, int yuvWidth, int yuvHeight) {
        run = false;
        long startTime = System.currentTimeMillis();
        boolean lost = JNIManage.setYUVData(data, yuvWidth, yuvHeight, resultRect,
                follow, followData);
        if (lost) {
            follow = false;
            /*丢失*/
            callBackHandler.sendEmptyMessage(TRACK_LOSE);
        }
        Message message = new Message();
        message.obj = resultRect.clone();
        message.what = TRACK_RESULT;
        callBackHandler.sendMessage(message);
        /*追踪时间*/
        long elapsed = System.currentTimeMillis() - startTime;
        Message timeMessage = new Message();
        timeMessage.obj = elapsed;
        timeMessage.what = TRACK_TIME;
        callBackHandler.sendMessage(timeMessage);
    }

    public void setFollowData(int[] rect) {
        // The caller's array is stored as is, not copied.
        followData = rect;
        follow = true;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void cancel() {
        run = false;
    }
}
