/*
 * Handles app-wide setup and reads GPS frames out of raw TCP data. onCreate stores the singleton,
 * turns off the TCP source check, enables logging only in debug builds and loads the hand file.
 * onTcpReceiveData turns each packet into hex text and splits it at byte-aligned "fffe" markers.
 * It checks each frame against its length byte and passes the good ones, as bytes, to
 * DataUtils.visonGps together with analysisListener. restart finishes the tracked activities and
 * opens SplashActivity again.
 */
package com.galvovo.tello.app;

import android.app.Activity;
import android.content.Intent;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.galvovo.tello.SplashActivity;
import com.galvovo.tello.utils.DataUtils;
import com.galvovo.tello.utils.HandRecUtils;

public class MyApplication extends BaseApplication {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before the rest of the setup, so getInstance returns this object from
        // here on.
        instance = this;
        ConfigureInfo.checkTcp = false;//是否接收指定的tcp数据  在确保数据来源的情况下可设置false
        LogUtils.setShowLog(AppUtils.isDebug());
        HandRecUtils.initHandFile(this);
    }


    /**
     * 解析tcp接收数据中的gps数据
     *
     * @param bytes 字节数组
     */
    @Override
    public void onTcpReceiveData(byte[] bytes) {
        super.onTcpReceiveData(bytes);
        // All matching below works on this hex text, where each byte is two characters.
        String hex = ObjectUtils.bytesToHexString(bytes);
        // Nothing is parsed while there is no listener or when no "fffe" appears anywhere in the
        // text.
        if (analysisListener != null && hex.contains("fffe")) {
            try {
                // Only a marker that starts on a byte (an even offset) counts: each becomes ','.
                // The piece before the first marker is skipped. Each piece gets its marker back
                // below.
                String[] split = hex.replaceAll("\\G((?:..)*?)fffe", "$1,").split(",");
                int length = split.length;
                for (int i = 1; i < length; i++) {
                    String frame = "fffe" + split[i];
                    // A piece too short for its length byte is skipped, like any broken piece.
                    if (frame.length() < 6) {
                        continue;
                    }
                    String lengthByte = frame.substring(4, 6);
                    // The length byte counts the bytes after the 3-byte header. For example,
                    // "fffe03aabbcc" has length byte 03, so 3*2+6 = 12 hex characters, which
                    // matches, and the frame is decoded.
                    int frameLength = Integer.parseInt(lengthByte, 16) * 2 + 6;
                    if (frame.length() == frameLength) {
                        DataUtils.visonGps(analysisListener, ObjectUtils.hexStringToByte(frame));
                    } else {
                        LogUtils.i("数据不正常 不解析 " + frame + "  完整：" + hex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i("解析异常 " + hex);
            }
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    //关闭所有Activity并重新打开启动页
    public void restart(Activity activity) {
        // The activity list comes from the base class's lifecycle listener, and null entries are
        // skipped.
        for (Activity each : activityLifecycleListener.getActivities()) {
            if (each != null) {
                each.finish();
            }
        }
        // The splash screen is started from the given activity after the finish calls are made.
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

}
