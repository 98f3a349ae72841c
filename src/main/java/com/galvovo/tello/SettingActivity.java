/*
 * Handles the settings screen's four buttons through one click handler. The two language buttons
 * store the chosen locale, apply it to this screen and restart the app through MyApplication. The
 * log button opens LogListActivity, and the back button closes the screen.
 */
package com.galvovo.tello;

import android.os.Bundle;
import android.view.View;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.galvovo.tello.app.MyApplication;
import com.galvovo.tello.utils.LanguageUtils;
import com.galvovo.tello.utils.SPUtils;

/**
 * Language choice (saved, then the app restarts from the splash) and the log list.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_setting);
        findViewById(R.id.chinese_btn).setOnClickListener(this);
        findViewById(R.id.english_btn).setOnClickListener(this);
        findViewById(R.id.log_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three named buttons have cases; any other view falls to default, so the back button
        // needs no case of its own.
        switch (v.getId()) {
            case R.id.chinese_btn:
                changeLanguage(LanguageUtils.LOCALE_CHINA);
                break;
            case R.id.english_btn:
                changeLanguage(LanguageUtils.LOCALE_ENGLISH);
                break;
            case R.id.log_btn:
                startActivity(LogListActivity.class);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The locale is stored before the restart because SplashActivity reads it back from SPUtils
     * and applies it whenever it is not 0.
     */
    private void changeLanguage(int locale) {
        new SPUtils(this).saveLocale(locale);
        LanguageUtils.applyChange(this, locale);
        MyApplication.getInstance().restart(this);
    }
}
