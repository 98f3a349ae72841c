/*
 * Stand-in for the photo album library's album screen: lists the files of a folder, newest
 * first, and opens a tapped video in the matching player or a picture in the system viewer.
 * Back returns to the screen class it was started with.
 */
package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.activity.VideoPlayH264Activity;
import com.valdelix.baselibrary.activity.VideoPlayMp4Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_BACK = "BACK_CLASS";
    private static final String EXTRA_PATH = "PATH";

    private final List<File> files = new ArrayList<>();

    public static Intent intent(Context context, Class<?> back, String path) {
        return new Intent(context, MediaActivity.class).putExtra(EXTRA_BACK, back).putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] list = new File(getIntent().getStringExtra(EXTRA_PATH)).listFiles();
        List<String> names = new ArrayList<>();
        if (list != null) {
            for (File f : list) {
                if (f.isFile()) files.add(f);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) names.add(f.getName());
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp4")) {
            startActivity(VideoPlayMp4Activity.intent(this, file.getPath()));
        } else if (name.endsWith(".h264")) {
            startActivity(VideoPlayH264Activity.intent(this, file.getPath()));
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*"));
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK)));
        finish();
    }
}
