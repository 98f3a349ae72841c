package com.galvovo.tello;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.galvovo.tello.utils.SPUtils;

/**
 * Shows the help pictures one page at a time; a tap turns the page, and a tap on the last page
 * marks the help as seen and closes the screen.
 */
public class HelpImagePageActivity extends BaseActivity {

    private static final int[] PAGES = {R.drawable.img_help1, R.drawable.img_help2, R.drawable.img_help3};
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_help_image_page);
        final ImageView helpIv = findViewById(R.id.help_iv);
        helpIv.setImageResource(PAGES[0]);
        helpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (++page < PAGES.length) {
                    helpIv.setImageResource(PAGES[page]);
                } else {
                    new SPUtils(HelpImagePageActivity.this).saveShowHelp(false);
                    finish();
                }
            }
        });
    }
}
