package com.galvovo.tello;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseActivity;
import com.galvovo.tello.utils.LanguageUtils;
import com.galvovo.tello.utils.SPUtils;

/**
 * Launcher: applies the saved language, shows the splash picture and opens ControlActivity.
 */
public class SplashActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means no language was chosen, so the system language stays.
        int locale = new SPUtils(this).getLocale();
        if (locale != 0) {
            LanguageUtils.applyChange(this, locale);
        }
        setFullscreen();
        setContentView(R.layout.activity_splash);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(ControlActivity.class);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early does not open the control screen afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
