/*
 * Turns raw frames from the aircraft into typed notifications and builds the repeated circling
 * command. visonGps uses byte 3 as the message type, then hands slices of the frame to the
 * listener together with one of the NOTIFY codes. All callbacks run synchronously on the caller's
 * thread, one or several per frame. sendSurround goes the other way: it builds a six-byte frame
 * and pushes it through the application's UDP writer from its own thread.
 */
package com.galvovo.tello.utils;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.galvovo.tello.app.MyApplication;

public class DataUtils {

    // 平面速度
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 101601;
    // 控制速度
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 101602;
    // 位置信息
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION = 101603;
    // GPS等级
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 101604;
    // 头部角度
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE = 101605;
    // 水平距离
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_DISTANCE = 101606;
    // 垂直距离
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_DISTANCE = 101607;
    // 垂直速度
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED = 101608;
    // 水平速度
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED = 101609;

    // 跟随回传
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_STATUS = 101610;
    // 拍照
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 101611;

    // 设置回传
    public static final int NOTIFY_SETTING_DATA = 101612;

    // 状态变化
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_STATUS = 101613;

    // 跳转到参数设置
    public static final int NOTIFY_TO_SETTING = 101614;

    // 维视设备信息回传
    public static final int NOTIFY_VISON_DEVICE_INFO = 101615;

    // 环绕
    public static final int NOTIFY_TYPE_SURROUND = 101616;


    /**
     * 维视信息回传解析
     *
     * @param analysisListener 解析回调
     * @param data             收到飞机传回的原始数据
     */
    public static void visonGps(AnalysisListener analysisListener, byte[] data) {

        // Five bytes is the smallest frame the method reads: indexes 0 to 3 plus one payload byte
        // at index 4. Null or shorter input produces no callback.
        if (data == null || data.length < 5) {
            return;
        }

        // The payload runs from index 4 up to, but not including, the last byte. For a 10-byte
        // frame, content holds indexes 4 to 8 (5 bytes), and a 5-byte frame gives an empty array.
        byte[] content = new byte[data.length - 4 - 1];
        System.arraycopy(data, 4, content, 0, content.length);

        // Byte 3 is matched as a two-character hex string, so type 0x10 becomes "10", the same
        // value sendSurround writes at index 3.
        String s = ObjectUtils.bytesToHexString(new byte[]{data[3]});

        switch (s) {
            case "00":
                // The highest index read below is 26, so 27 bytes are needed; a shorter type 00
                // frame is dropped whole rather than reported in part.
                if (data.length < 27) {
                    break;
                }
                // 平面速度
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V, new byte[]{data[4], data[5]});
                // 控制速度
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V, new byte[]{data[6], data[7]});
                // 位置信息
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION, new byte[]{data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15]});
                // GPS等级
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, new byte[]{data[16]});
                // 头部角度
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE, new byte[]{data[17], data[18]});
                // 水平距离
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_DISTANCE, new byte[]{data[19], data[20]});
                // 垂直距离
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_DISTANCE, new byte[]{data[21], data[22]});
                // 垂直速度
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED, new byte[]{data[23], data[24]});
                // 水平速度
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED, new byte[]{data[25], data[26]});

                break;
            // Types 01, 05 and 06 read only index 4, which the length check at the top already
            // guarantees.
            case "01":
                // 收到拍照、录影使用情况报文
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO, new byte[]{data[4]});
                break;
            // Types 02 and 04 forward the whole payload slice, which is empty for a 5-byte frame.
            case "02":
                // 收到多目标跟随、附近搜索结果
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_STATUS, content);
                break;
            case "03":
                // Indexes 4 to 7 are read, so at least 8 bytes are needed.
                if (data.length < 8) {
                    break;
                }
                // 收到设置回传报文
                analysisListener.data(NOTIFY_SETTING_DATA, new byte[]{data[4], data[5], data[6], data[7]});
                break;
            case "04":
                // 设备信息
                analysisListener.data(NOTIFY_VISON_DEVICE_INFO, content);
                break;
            case "05":
                // 跳转到参数设置
                analysisListener.data(NOTIFY_TO_SETTING, new byte[]{data[4]});
                break;
            case "06":
                // 状态变化
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_STATUS, new byte[]{data[4]});
                break;
            case "10":
                // This needs one payload byte, so the frame must be at least 6 bytes long because
                // the last byte is excluded from content. Any type value not listed falls through
                // with no callback.
                if (content.length < 1) {
                    break;
                }
                // 环绕回传
                analysisListener.data(NOTIFY_TYPE_SURROUND, new byte[]{content[0]});
                break;
        }

    }


    /**
     * Starts a background thread and returns at once. Byte 4 is 0xFF for true and 0x00 for false,
     * and the same frame is sent eight times about 80 ms apart, so the burst lasts roughly 0.6
     * seconds.
     */
    public static void sendSurround(boolean type) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                int i = 8;
                // The post-decrement test runs the body for i = 8 down to 1, eight sends in all.
                while (i-- > 0) {


                    byte[] data = new byte[6];
                    data[0] = (byte) 0xFF;
                    data[1] = (byte) 0xFD;
                    data[2] = 0x03;
                    data[3] = 0x10;
                    if (type) {
                        data[4] = (byte) 0xFF;
                    } else {
                        data[4] = 0x00;
                    }

                    // The check byte is the XOR of bytes 2 to 4: 0x03 ^ 0x10 ^ 0xFF = 0xEC when
                    // true, and 0x03 ^ 0x10 ^ 0x00 = 0x13 when false.
                    data[5] = (byte) (data[2] ^ data[3] ^ data[4]);

                    MyApplication.getInstance().writeUDPCmd(data);
                    try {
                        // An interrupt only prints the trace; the loop keeps sending.
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();


    }


}
