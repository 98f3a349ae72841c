package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Taking pictures by receiving them from the device. This build has no such device, so the path
 * stays off: isEnabled() is false and photos go through the player or the device commands.
 */
public class ReceiveImageUtils {

    private static boolean enabled = false;

    public interface OnReceiveImageListener {
        void onReceive(byte[] image);
    }

    private final OnReceiveImageListener listener;
    private boolean saveImage = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public ReceiveImageUtils(OnReceiveImageListener listener) {
        this.listener = listener;
    }

    public void setSaveImage(boolean saveImage) {
        this.saveImage = saveImage;
    }

    public void start() {
        LogUtils.i("receive image", "save:", saveImage, "listener:", listener != null);
    }
}
