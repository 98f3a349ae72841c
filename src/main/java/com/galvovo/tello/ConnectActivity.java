/*
 * Shows a connection screen that checks a shared device id on the main thread every 500 ms. Once
 * the id is set, the screen swaps in the connected image and enables the enter button. The enter
 * and close buttons both just finish the activity, and destroying the screen drops any pending
 * check.
 */
package com.galvovo.tello;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseActivity;

public class ConnectActivity extends BaseActivity {

    @BindView(R.id.connect_iv)
    ImageView connectIv;
    @BindView(R.id.entering_btn)
    Button enteringBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_connect);
        ButterKnife.bind(this);

        // Stays disabled until the handler sees a device id, so the user cannot enter before a
        // connection exists.
        enteringBtn.setEnabled(false);
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        enteringBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts the first check at once; the handler ignores the message code.
        myHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message ends the polling, so the handler never touches the views
        // of a destroyed activity.
        myHandler.removeCallbacksAndMessages(null);
    }

    // Polls until a device is connected, then enables the enter button
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (PlayInfo.deviceId != null) {
                connectIv.setBackgroundResource(R.drawable.img_connected);
                enteringBtn.setEnabled(true);
            } else {
                // Checks again every 500 ms until a device appears or the screen is destroyed.
                sendEmptyMessageDelayed(1,500);
            }
        }
    };
}
