package com.valdelix.baselibrary.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.FunctionUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws decoded I420 frames with GLES 2: the Y, U and V planes go to three luminance textures and
 * a fragment shader turns them into RGB on a full-screen quad, drawn twice side by side in
 * MyMediaCodec's 3D mode. update() is the frame input; it also feeds the YUV listener and the
 * recorders. The static fields are display and recording settings shared with FunctionUtils.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

    public static long hWin;
    public static int ctrlIndex, eyeMode, displayMode;
    public static boolean bMixMode;
    /** Frames go to FunctionUtils.recorderThread while set. */
    public static volatile boolean scaleRecord;
    /** Frames are recorded at their own size while set. */
    public static volatile boolean glRecord;
    public static float vDegrees, hDegrees, depth;
    /** Size of the video surface in pixels: the display until the surface is laid out. */
    public static int mScreenWidth, mScreenHeight;

    private static final String VERTEX_SHADER = "attribute vec4 aPos;attribute vec2 aTex;"
            + "varying vec2 vTex;void main(){gl_Position=aPos;vTex=aTex;}";
    // BT.601 video range
    private static final String FRAGMENT_SHADER = "precision mediump float;varying vec2 vTex;"
            + "uniform sampler2D sY,sU,sV;void main(){"
            + "float y=1.164*(texture2D(sY,vTex).r-0.0625);"
            + "float u=texture2D(sU,vTex).r-0.5;float v=texture2D(sV,vTex).r-0.5;"
            + "gl_FragColor=vec4(y+1.596*v,y-0.392*u-0.813*v,y+2.017*u,1.0);}";
    // x, y, s, t of a triangle strip over the viewport; t = 0 is the frame's top row
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final Context mContext;
    private final GLSurfaceView mView;
    private final FloatBuffer mQuad;
    private final int[] mTextures = new int[3];
    private volatile OnYuvUpdateListener mListener;
    private RecorderThread mRecorder;
    private String mRecordPath;

    // The last frame, guarded by this
    private ByteBuffer mFrame;
    private int mFrameWidth, mFrameHeight;

    private int mViewWidth, mViewHeight;

    public GLFrameRenderer(Context context, GLSurfaceView view, DisplayMetrics metrics) {
        mContext = context.getApplicationContext();
        mView = view;
        mScreenWidth = mViewWidth = metrics.widthPixels;
        mScreenHeight = mViewHeight = metrics.heightPixels;
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(QUAD);
    }

    public void setOnYuvUpdateListener(OnYuvUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Takes a decoded I420 frame: keeps it for drawing, passes it on to the listener and the
     * recorders, and asks the view to draw it.
     */
    public void update(byte[] yuv, int w, int h) {
        int size = w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
        synchronized (this) {
            if (mFrame == null || mFrame.capacity() < size) mFrame = ByteBuffer.allocateDirect(size);
            mFrame.clear();
            mFrame.put(yuv, 0, size);
            mFrameWidth = w;
            mFrameHeight = h;
        }
        OnYuvUpdateListener listener = mListener;
        if (listener != null) listener.onUpdate(yuv, w, h);
        RecorderThread scaled = FunctionUtils.recorderThread;
        if (scaleRecord && scaled != null) scaled.addFrame(yuv, w, h);
        if (glRecord) {
            if (mRecorder == null) {
                mRecordPath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                mRecorder = new RecorderThread(w, h, mRecordPath);
                mRecorder.start();
            }
            mRecorder.addFrame(yuv, w, h);
        } else if (mRecorder != null) {
            mRecorder.end();
            mRecorder = null;
            FileUtils.refreshMediaFile(mContext, new File(mRecordPath));
        }
        mView.requestRender();
    }

    public void requestRender() {
        mView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);

        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        mQuad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);

        String[] samplers = {"sY", "sU", "sV"};
        GLES20.glGenTextures(3, mTextures, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        // Plane rows are tightly packed, whatever their width
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mScreenWidth = mViewWidth = width;
        mScreenHeight = mViewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (mFrame == null) return;
            int w = mFrameWidth, h = mFrameHeight, cw = (w + 1) / 2, ch = (h + 1) / 2;
            upload(0, w, h, 0);
            upload(1, cw, ch, w * h);
            upload(2, cw, ch, w * h + cw * ch);
        }
        if (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D) {
            int half = mViewWidth / 2;
            drawQuad(0, half);
            drawQuad(half, mViewWidth - half);
        } else {
            drawQuad(0, mViewWidth);
        }
    }

    private void upload(int plane, int w, int h, int offset) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + plane);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[plane]);
        mFrame.position(offset);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mFrame);
    }

    private void drawQuad(int x, int width) {
        GLES20.glViewport(x, 0, width, mViewHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public interface OnYuvUpdateListener {
        void onUpdate(byte[] bytes, int w, int h);
    }
}
