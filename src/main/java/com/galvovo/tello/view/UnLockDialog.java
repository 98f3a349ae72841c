/*
 * Builds a title-less dialog from dialog_un_look and keeps its title text and slide view. Callers
 * set the title by string resource and pass the unlock listener straight through to the slide
 * view.
 */
package com.galvovo.tello.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galvovo.tello.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Asks the user to confirm a flight mode by sliding to unlock; the title says what will happen.
 */
public class UnLockDialog extends Dialog {

    private final TextView titleTv;
    private final SlideUnLockView slideUnLockView;

    public UnLockDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_un_look);
        titleTv = findViewById(R.id.title_tv);
        slideUnLockView = findViewById(R.id.slide_un_lock_view);
    }

    /**
     * Replaces Dialog's own resource title, so the text goes to the layout's TextView, since the
     * window title was removed in the constructor.
     */
    @Override
    public void setTitle(int titleId) {
        titleTv.setText(titleId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
