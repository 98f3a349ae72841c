/*
 * Shows decoded video through OpenGL only: a MyGLSurfaceView when decodeType is 4, otherwise a
 * GLFrameSurface whose GLFrameRenderer is passed to MyMediaCodec as output. The subclass layout is
 * stacked above it in mLayout. The activity registers for FHSDK callbacks but never requests video
 * data or waits for a device id itself.
 */
package com.valdelix.baselibrary.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.GLFrameSurface;
import com.valdelix.baselibrary.opengles.gl.MyGLSurfaceView;

public class BaseVideoPlayMp4Activity extends BaseActivity implements Define.CbDataInterface {

    public GLFrameRenderer mFrameRender;
    public View contentView;
    protected ViewGroup mLayout;

    private GLFrameSurface glFrameSurface;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullscreen();

        // Must exist before a subclass calls setContentView(int), which adds to it.
        mLayout = new FrameLayout(this);

        if (PlayInfo.decodeType == 4) {
            MyGLSurfaceView glSurface = new MyGLSurfaceView(this);
            mLayout.addView(glSurface);
        } else {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            // Unlike BaseOpenGlActivity, no EGL config chooser is set, so GLSurfaceView picks its
            // default config.
            glFrameSurface = new GLFrameSurface(this);
            glFrameSurface.setEGLContextClientVersion(2);
            mFrameRender = new GLFrameRenderer(getContext(), glFrameSurface, metrics);
            glFrameSurface.setRenderer(mFrameRender);
            mLayout.addView(glFrameSurface);
        }

        init();


        // The View overload makes mLayout the window root; the int overload instead adds to
        // mLayout.
        setContentView(mLayout);
        FHSDK.registerNotifyCallBack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glFrameSurface != null)
            glFrameSurface.registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glFrameSurface != null)
            glFrameSurface.unregisterListener();
    }

    private void init() {
        if (PlayInfo.decodeType == 4) {
            MyMediaCodec.getInstance().init(null);
        } else {
            MyMediaCodec.getInstance().init(mFrameRender);
        }
    }

    /**
     * Video requests are still switched off here even though this class never switches them on.
     */
    @Override
    protected void onDestroy() {
        FHSDK.unRegisterNotifyCallBack();
        BaseApplication.getInstance().requestVideoData(false);
        MyMediaCodec.getInstance().unInit();
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        mLayout.addView(contentView);
    }

    @Override
    public void cb_data(int type, byte[] data, int dataSize) {
        onCbData(type, data, dataSize);
    }

    /**
     * Only type 4 is handled, by requesting an I-frame; recorded-file callbacks are ignored here.
     */
    public void onCbData(int type, byte[] data, int dataSize) {
        switch (type) {
            case SwitchType.CB_DATA_REQUEST_I: {
                BaseApplication.getInstance().requestIFrame();
                break;
            }

            default:
                break;
        }
    }

}
