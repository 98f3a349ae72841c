/*
 * Shows the recorded log files as a tappable list, opens one for reading on tap, and shares one
 * through the system chooser on long press. The layout is not set in onCreate: onCreate only posts
 * a message 1.5 seconds later, and the handler then inflates the screen, loads the file array from
 * LogRecordUtils and binds it to the adapter. That same array is shared by the adapter and the
 * delete-all dialog, so both act on the files found when the list was built. An optional
 * delete-all button, gated by ConfigureInfo.LOG_SHOW_DELETE_ALL, removes every listed file after
 * confirmation and closes the screen.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;

import java.io.File;

public class LogListActivity extends BaseActivity {

    private Button deleteBtn;
    private RecyclerView contentPv;
    /**
     * Snapshot of the log files taken when the handler builds the screen; files created afterwards
     * are neither listed nor deleted.
     */
    private File[] mFiles;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The whole layout is built here rather than in onCreate, so nothing but the base
            // activity's window shows during the first 1500 ms.
            setContentView(R.layout.activity_log_list);
            deleteBtn = findViewById(R.id.delete_btn);
            contentPv = findViewById(R.id.content_pv);
            contentPv.setLayoutManager(new LinearLayoutManager(getContext()));
            mFiles = LogRecordUtils.getFiles();
            MyAdapter myAdapter = new MyAdapter(mFiles);
            contentPv.setAdapter(myAdapter);
            // The button's listener is still attached when hidden, so the flag only controls
            // whether the user can reach it.
            if (!ConfigureInfo.LOG_SHOW_DELETE_ALL) {
                deleteBtn.setVisibility(View.GONE);
            }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.log_activity_delete_hint)
                            .setNegativeButton(R.string.log_activity_delete_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.log_activity_delete_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The return value of delete is not checked, so the screen
                                    // finishes even if some files could not be removed.
                                    for (File file : mFiles) {
                                        file.delete();
                                    }
                                    // Closing the screen instead of refreshing the list avoids
                                    // showing entries for files that no longer exist.
                                    finish();
                                }
                            }).show();
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The what code 0 is never inspected; any message to this handler triggers the layout
        // build.
        myHandler.sendEmptyMessageDelayed(0, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myHandler.removeCallbacksAndMessages(null);
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * Same array instance as the activity's mFiles, so positions here match the files the
         * delete-all dialog iterates.
         */
        private File[] files;

        public MyAdapter(File[] files) {
            super();
            this.files = files;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_record_log, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Captured as final so each row's click listeners refer to the file of that binding,
            // even when the holder is recycled for another position.
            final File file = files[position];
            holder.nameTv.setText(file.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = LookTextActivity.intent(getContext(), file.getPath());
                    startActivity(intent);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The share passes a raw file URI with a text type, letting the chooser offer
                    // any app that accepts text attachments.
                    Uri uri = Uri.fromFile(file);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("text/*");
                    startActivity(Intent.createChooser(shareIntent, "share"));
                    // Returning true consumes the long press so the regular click listener does
                    // not also open the file.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.length;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView nameTv;
            View itemView;

            public MyViewHolder(View itemView) {
                super(itemView);
                nameTv = itemView.findViewById(R.id.name_tv);
                this.itemView = itemView;
            }
        }
    }
}
