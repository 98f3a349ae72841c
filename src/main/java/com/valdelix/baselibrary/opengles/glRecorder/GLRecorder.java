/*
 * Supplies a GLSurfaceView config chooser that asks EGL for an 8-bit red, green, blue and alpha
 * config that can render GLES 2 and carries the Android recordable flag. It returns the first
 * match and throws when none exists.
 */
package com.valdelix.baselibrary.opengles.glRecorder;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGL set-up for surfaces whose output may also be recorded.
 */
public class GLRecorder {

    /**
     * The EGL10 interface does not define these two EGL constants, so their values are written out
     * here.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Picks an RGBA8888 GLES 2 config that a video encoder's input surface can take.
     */
    public static GLSurfaceView.EGLConfigChooser getEGLConfigChooser() {
        return new GLSurfaceView.EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                int[] attribs = {
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                        EGL_RECORDABLE_ANDROID, 1,
                        EGL10.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                // At most one config is requested. A false return or a zero count means nothing
                // matched, and the chooser throws rather than handing GLSurfaceView a null config.
                if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                    throw new IllegalArgumentException("no recordable RGBA8888 EGL config");
                }
                return configs[0];
            }
        };
    }
}
