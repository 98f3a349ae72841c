/*
 * Displays a single text file, whose path arrives in the FILE_PATH extra, and lets the user share
 * it. onCreate sets up the views, then starts a background thread that reads the whole file into a
 * string through LogRecordUtils and logs it. The string is sent to a main-thread handler, which
 * puts it into the text view, so file I/O stays off the UI thread while the view update stays on
 * it.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.File;

public class LookTextActivity extends BaseActivity {

    private TextView contentTv;
    private CustomButton shareBtn;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = (String) msg.obj;
            contentTv.setText(content);
        }
    };

    /**
     * The path is the only input; callers such as the log list pass File.getPath().
     */
    public static Intent intent(Context context, String path) {
        Intent intent = new Intent(context, LookTextActivity.class);
        intent.putExtra("FILE_PATH", path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_look_text);

        contentTv = findViewById(R.id.content_tv);
        shareBtn = findViewById(R.id.share_btn);

        // Built once and captured by both the share listener and the reader thread, so both act on
        // the same path.
        final File file = new File(getIntent().getStringExtra("FILE_PATH"));

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.fromFile(file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("text/*");
                startActivity(Intent.createChooser(shareIntent, "share"));
            }
        });

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs the whole read before anything is shown, so a large file leaves the view
                // empty until reading ends.
                String resultStr = LogRecordUtils.toString(file);
                LogUtils.i(resultStr);
                Message message = new Message();
                message.obj = resultStr;
                // The what value is informational only; handleMessage reads just obj.
                message.what = 1;
                myHandler.sendMessage(message);
            }
        }.start();
    }
}
