package com.valdelix.baselibrary.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The video surface: it draws only when its GLFrameRenderer asks for it (a new frame), and its
 * render thread follows the activity through registerListener / unregisterListener.
 */
public class GLFrameSurface extends GLSurfaceView {

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The render mode can only be set once the renderer, and with it the render thread, exists.
    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void registerListener() {
        onResume();
    }

    public void unregisterListener() {
        onPause();
    }
}
