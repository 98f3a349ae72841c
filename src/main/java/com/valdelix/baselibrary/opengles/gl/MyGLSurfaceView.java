/*
 * Builds a GLES 2 surface in its constructors: the client version first, then a renderer that sets
 * opaque black as the clear colour, fits the viewport to the surface and clears on each draw, then
 * on-demand rendering, so a frame is drawn only when a render is requested or the surface changes.
 */
package com.valdelix.baselibrary.opengles.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLES 2 surface the SDK draws the video into itself (decodeType 4); its own renderer only
 * keeps it black.
 */
public class MyGLSurfaceView extends GLSurfaceView {

    public MyGLSurfaceView(Context context) {
        // Passes null attributes so both constructors share one setup.
        this(context, null);
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must come before setRenderer, since GLSurfaceView refuses a client version change
        // once a renderer is set.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
