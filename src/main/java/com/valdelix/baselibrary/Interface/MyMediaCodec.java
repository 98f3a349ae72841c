package com.valdelix.baselibrary.Interface;

import com.valdelix.baselibrary.opengles.GLFrameRenderer;

/**
 * Holds the renderer that decoded video goes to and the display mode it draws in: full screen, or
 * 3D with the frame drawn twice side by side.
 */
public class MyMediaCodec {

    public static final int SHOW_MODE_FULLSCREEN = 0;
    public static final int SHOW_MODE_3D = 1;

    private static final MyMediaCodec instance = new MyMediaCodec();

    private volatile GLFrameRenderer renderer;
    private volatile int showMode = SHOW_MODE_FULLSCREEN;

    public static MyMediaCodec getInstance() {
        return instance;
    }

    /**
     * @param renderer the output, or null when the SDK draws into its own surface (decodeType 4)
     */
    public void init(GLFrameRenderer renderer) {
        this.renderer = renderer;
    }

    public void unInit() {
        renderer = null;
    }

    public int getShowMode() {
        return showMode;
    }

    // The renderer reads the mode on each draw; a redraw shows the change without a new frame.
    public void setShowMode(int showMode) {
        this.showMode = showMode;
        GLFrameRenderer r = renderer;
        if (r != null) r.requestRender();
    }
}
