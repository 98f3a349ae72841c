/*
 * Runs a loop about every 50 ms that turns target-rectangle inputs into three control values:
 * rotation (0–32, neutral 16), distance (34–92, neutral 64) and vertical (0–127, neutral 63).
 * Other threads push inputs through the volatile setters and read the results through the getters.
 * The loop runs until cancel is called. cancelCalculation puts the inputs and outputs back to
 * centred values.
 */
package com.galvovo.tello.thread;

public class TrackCalculationThread extends Thread {

    //跟踪的控件中心宽度
    private static final int CENTER_WIDTH = 640;

    //方向PID
    private static final float ROTATE_TRIM_PID_KP = 0.03f;
    private static final float ROTATE_TRIM_PID_KI = 0.1f;
    private float rotateTrimPidI = 0.0f;
    /**
     * The starting value equals CENTER_WIDTH, so rotation starts neutral.
     */
    private volatile float nowRectWidthCenter = 640f;//矩形横向中心X坐标

    private volatile int rotateTrimResult = 16;

    //矩形高度
    private volatile int targetRectHeight;
    private volatile int nowRectHeight;
    //距离/放大倍数 PID
    private static final float DISTANCE_PID_KP = 90f;
    private static final float DISTANCE_PID_KI = 0.0075f;
    private static final float DISTANCE_PID_KD = 0.0075f;
    private float distancePidLastErr = 0.0f;
    private float distancePidI = 0.0f;

    private volatile int distanceResult = 63;

    //放大倍数
    private volatile float targetScaleFactor;
    private volatile float nowScaleFactor;

    //    垂直
    private static final int VERTICAL_TARGET = 360;
    private volatile float nowRectHeightCenter = VERTICAL_TARGET;//矩形竖向中心Y坐标
    private volatile int verticalResult = 63;

    private volatile boolean run = true;

    public TrackCalculationThread() {
    }

    @Override
    public void run() {
        super.run();

        // Distance is computed before rotation so the override below can replace it with 64.
        while (run) {
            //计算距离和垂直方向
            calculateDistanceAndVertical();

            // For example, a centre at 900 gives an error of -260. That is outside 500–780, so the
            // offset makes it -190; times 0.03 gives -5.7, which truncates to -5, so the result is
            // 16+5 = 21.
            float trimError = CENTER_WIDTH - nowRectWidthCenter;
            float trimPid;

            // Within 140 px of centre (500–780 inclusive) there is no rotation. Outside it, 70 is
            // taken off the error's size so the output grows from the band's edge.
            if (nowRectWidthCenter >= CENTER_WIDTH - 140 && nowRectWidthCenter <= CENTER_WIDTH + 140) {
                //在中间部分，没有偏移量
                rotateTrimPidI = 0f;
                trimError = 0f;
            } else {
                if (trimError > 0) {
                    trimError = trimError - 70;
                } else {
                    trimError = trimError + 70;
                }
            }

            trimPid = trimError * ROTATE_TRIM_PID_KP;
            rotateTrimResult = 16 - ((int) trimPid);//从中间的位置

            if (rotateTrimResult > 32) {
                rotateTrimResult = 32;
            } else if (rotateTrimResult < 0) {
                rotateTrimResult = 0;
            }


            // If the target is 100 px or more past the band edge (|trimPid| ≥ 3), distance is held
            // at its neutral 64 while rotation corrects.
            if (Math.abs(trimPid) >= 3.0f) {//不在中间，则不动
                distanceResult = 64;
            }

            try {
                // An interrupt does not stop the loop; only cancel does.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Computes distance from the scale-factor gap and vertical from the centre-height gap, then
     * clamps each. For example, target 1.5 and now 1.2 give 0.3 → 64+27 = 91. A gap of 0.5 gives
     * 109, which clamps to 92. Gaps under 0.08 give 64.
     */
    private void calculateDistanceAndVertical() {
        float distanceError = targetScaleFactor - nowScaleFactor;
        //门槛值 0.08f
        distanceError = Math.abs(distanceError) < 0.08f ? 0 : distanceError;
        distanceResult = 64 + (int) (distanceError * DISTANCE_PID_KP);//默认值是64
        //临界值
        if (distanceResult < 34) {
            distanceResult = 34;
        } else if (distanceResult > 92) {
            distanceResult = 92;
        }
//				垂直
        float verticalError = VERTICAL_TARGET - nowRectHeightCenter;//这里是描点中心高度差
        // A centre at 500 gives an error of -140; 0.18 × -140 = -25.2, which truncates to -25, so
        // the result is 63+25 = 88.
        verticalResult = 63 - (int) (0.18f * verticalError);
        if (verticalResult < 0) {
            verticalResult = 0;
        } else if (verticalResult > 127) {
            verticalResult = 127;
        }
    }

    public void setNowRectWidthCenter(float nowRectWidthCenter) {
        this.nowRectWidthCenter = nowRectWidthCenter;
    }

    public void setTargetRectHeight(int targetRectHeight) {
        this.targetRectHeight = targetRectHeight;
    }

    public void setNowRectHeight(int nowRectHeight) {
        this.nowRectHeight = nowRectHeight;
    }

    public void setNowRectHeightCenter(float nowRectHeightCenter) {
        this.nowRectHeightCenter = nowRectHeightCenter;
    }

    public int getRotateTrim() {
        return rotateTrimResult;
    }

    public int getDistance() {
        return distanceResult;
    }

    public int getVertical() {
        return verticalResult;
    }

    public int getTargetRectHeight() {
        return this.targetRectHeight;
    }

    public int getNowRectHeight() {
        return this.nowRectHeight;
    }

    public void setTargetScaleFactor(float targetScaleFactor) {
        this.targetScaleFactor = targetScaleFactor;
    }

    public void setNowScaleFactor(float nowScaleFactor) {
        this.nowScaleFactor = nowScaleFactor;
    }

    public float getTargetScaleFactor() {
        return this.targetScaleFactor;
    }

    public float getNowScaleFactor() {
        return this.nowScaleFactor;
    }

    public void cancelCalculation() {
        // The scale factors are not reset, so the distance output keeps following them after this
        // call.
        nowRectWidthCenter = CENTER_WIDTH;
        nowRectHeightCenter = VERTICAL_TARGET;
        targetRectHeight = 0;
        nowRectHeight = 0;
        distancePidI = 0.0f;
        distancePidLastErr = 0.0f;
        rotateTrimResult = 16;
        verticalResult = 63;
        // This resets distance to 63, while the loop's neutral value is 64; the next
        // calculateDistanceAndVertical pass overwrites it.
        distanceResult = 63;
    }

    public void cancel() {
        run = false;
    }
}
