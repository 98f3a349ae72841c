/*
 * Connects ControlActivity to the views of its inflated layout, and later disconnects it. The
 * constructor looks up each view by resource id and stores it in the matching field of the
 * activity. For buttons it also installs a debouncing click listener that forwards every click to
 * the activity's single onClick(View) method. The same button views are kept in this object's own
 * fields so that unbind() can remove those listeners later. The layout must already be set on the
 * activity before construction, unbind() may run only once, and after it the activity's view
 * fields are null.
 */
package com.galvovo.tello;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.HorizontalTrimView;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;

/**
 * Implements ButterKnife's Unbinder, so whoever holds this object can release every binding
 * through unbind().
 */
public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind() sets it to null, and that null is how a second
   * unbind() call is detected.
   */
  private ControlActivity target;

  /**
   * Each ...ClickView field holds the view that received a click listener. It is kept here instead
   * of being read back from the activity because unbind() nulls the activity's fields before it
   * detaches the listeners.
   */
  private View backBtnClickView;

  private View photoBtnClickView;

  private View videoBtnClickView;

  private View albumBtnClickView;

  private View altitudeHoldBtnClickView;

  private View speedBtnClickView;

  private View gravityBtnClickView;

  private View moreBtnClickView;

  private View revBtnClickView;

  private View vrBtnClickView;

  private View trajectoryBtnClickView;

  private View calibrationBtnClickView;

  private View noHeadBtnClickView;

  private View trackBtnClickView;

  private View handBtnClickView;

  private View functionBtnClickView;

  private View settingBtnClickView;

  private View stopBtnClickView;

  private View flyBtnClickView;

  private View landBtnClickView;

  private View trackGoBtnClickView;

  private View noElectricityButtonClickView;

  /**
   * Like every listener-holding field, this is set once in the constructor from a required lookup,
   * so it stays non-null until unbind() clears it.
   */
  private View hintCancelBtnClickView;

  /**
   * Uses the activity window's decor view as the search root, so each id is looked up in the whole
   * window hierarchy. The content view must already be set, or the first required lookup throws.
   */
  @UiThread
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id that is absent, or whose view is not of the expected class, makes its lookup throw.
   * Fields assigned before that point stay set, so the activity ends up partly bound.
   */
  @UiThread
  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it carries the looked-up view from the lookup to the cast
    // into the activity field, the copy into the listener field, and the listener installation.
    View view;
    // Views without click handling are fetched and type-checked in one call. The quoted string
    // only labels the field in the error thrown when the lookup or the cast fails.
    target.backgroundIv = Utils.findRequiredViewAsType(source, R.id.background_iv, "field 'backgroundIv'", ImageView.class);
    // Clickable views take two steps. findRequiredView returns a plain View, and its description
    // names both the field and the onClick method. castView then checks that view against
    // CustomButton before it is stored in the field.
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    // Saved before the listener is attached, so unbind() can reach the same view even after
    // target.backBtn has been nulled.
    backBtnClickView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks and calls doClick only for the
    // clicks it lets through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every button forwards to this same target.onClick, so the activity can tell buttons
        // apart only by the clicked view p0, for example by its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_btn, "field 'photoBtn' and method 'onClick'");
    target.photoBtn = Utils.castView(view, R.id.photo_btn, "field 'photoBtn'", CustomButton.class);
    photoBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_btn, "field 'videoBtn' and method 'onClick'");
    target.videoBtn = Utils.castView(view, R.id.video_btn, "field 'videoBtn'", CustomButton.class);
    videoBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn' and method 'onClick'");
    target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    albumBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.altitude_hold_btn, "field 'altitudeHoldBtn' and method 'onClick'");
    target.altitudeHoldBtn = Utils.castView(view, R.id.altitude_hold_btn, "field 'altitudeHoldBtn'", CustomButton.class);
    altitudeHoldBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.speed_btn, "field 'speedBtn' and method 'onClick'");
    target.speedBtn = Utils.castView(view, R.id.speed_btn, "field 'speedBtn'", CustomButton.class);
    speedBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gravity_btn, "field 'gravityBtn' and method 'onClick'");
    target.gravityBtn = Utils.castView(view, R.id.gravity_btn, "field 'gravityBtn'", CustomButton.class);
    gravityBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_btn, "field 'moreBtn' and method 'onClick'");
    target.moreBtn = Utils.castView(view, R.id.more_btn, "field 'moreBtn'", CustomButton.class);
    moreBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Lookups do not depend on each other. Their order only decides which missing or mistyped id
    // is reported first, since the first failure throws and stops binding.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rev_btn, "field 'revBtn' and method 'onClick'");
    target.revBtn = Utils.castView(view, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
    revBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.vr_btn, "field 'vrBtn' and method 'onClick'");
    target.vrBtn = Utils.castView(view, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
    vrBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trajectory_btn, "field 'trajectoryBtn' and method 'onClick'");
    target.trajectoryBtn = Utils.castView(view, R.id.trajectory_btn, "field 'trajectoryBtn'", CustomButton.class);
    trajectoryBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calibration_btn, "field 'calibrationBtn' and method 'onClick'");
    target.calibrationBtn = Utils.castView(view, R.id.calibration_btn, "field 'calibrationBtn'", CustomButton.class);
    calibrationBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.no_head_btn, "field 'noHeadBtn' and method 'onClick'");
    target.noHeadBtn = Utils.castView(view, R.id.no_head_btn, "field 'noHeadBtn'", CustomButton.class);
    noHeadBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.track_btn, "field 'trackBtn' and method 'onClick'");
    target.trackBtn = Utils.castView(view, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
    trackBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No listener is attached to moreLayout or to the rocker and trim views that follow. Only
    // their references are stored in the activity.
    target.moreLayout = Utils.findRequiredViewAsType(source, R.id.more_layout, "field 'moreLayout'", LinearLayout.class);
    // leftRv and rightRv must both be RockerView instances in the layout, or the type check throws
    // before the activity field is assigned.
    target.leftRv = Utils.findRequiredViewAsType(source, R.id.left_rv, "field 'leftRv'", RockerView.class);
    target.rightRv = Utils.findRequiredViewAsType(source, R.id.right_rv, "field 'rightRv'", RockerView.class);
    // rotateHtv and leftRightHtv share the HorizontalTrimView type, while forwardVtv further down
    // is the only VerticalTrimView.
    target.rotateHtv = Utils.findRequiredViewAsType(source, R.id.rotate_htv, "field 'rotateHtv'", HorizontalTrimView.class);
    target.leftRightHtv = Utils.findRequiredViewAsType(source, R.id.left_right_htv, "field 'leftRightHtv'", HorizontalTrimView.class);
    view = Utils.findRequiredView(source, R.id.hand_btn, "field 'handBtn' and method 'onClick'");
    target.handBtn = Utils.castView(view, R.id.hand_btn, "field 'handBtn'", CustomButton.class);
    handBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.function_btn, "field 'functionBtn' and method 'onClick'");
    target.functionBtn = Utils.castView(view, R.id.function_btn, "field 'functionBtn'", CustomButton.class);
    functionBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_btn, "field 'settingBtn' and method 'onClick'");
    target.settingBtn = Utils.castView(view, R.id.setting_btn, "field 'settingBtn'", CustomButton.class);
    settingBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.forwardVtv = Utils.findRequiredViewAsType(source, R.id.forward_vtv, "field 'forwardVtv'", VerticalTrimView.class);
    view = Utils.findRequiredView(source, R.id.stop_btn, "field 'stopBtn' and method 'onClick'");
    target.stopBtn = Utils.castView(view, R.id.stop_btn, "field 'stopBtn'", CustomButton.class);
    stopBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fly_btn, "field 'flyBtn' and method 'onClick'");
    target.flyBtn = Utils.castView(view, R.id.fly_btn, "field 'flyBtn'", CustomButton.class);
    flyBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.land_btn, "field 'landBtn' and method 'onClick'");
    target.landBtn = Utils.castView(view, R.id.land_btn, "field 'landBtn'", CustomButton.class);
    landBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The power text and image, trajectory view and countdown text are display-only here: they are
    // stored for the activity to update, with no listener attached.
    target.powerTv = Utils.findRequiredViewAsType(source, R.id.power_tv, "field 'powerTv'", TextView.class);
    target.powerIv = Utils.findRequiredViewAsType(source, R.id.power_iv, "field 'powerIv'", ImageView.class);
    target.trajectoryView = Utils.findRequiredViewAsType(source, R.id.trajectory_view, "field 'trajectoryView'", TrackView.class);
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.track_go_btn, "field 'trackGoBtn' and method 'onClick'");
    target.trackGoBtn = Utils.castView(view, R.id.track_go_btn, "field 'trackGoBtn'", CustomButton.class);
    trackGoBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Trim container layouts are bound as LinearLayout and RelativeLayout respectively, so
    // changing either container's class in the layout requires changing the class passed here.
    target.htTrimLayout = Utils.findRequiredViewAsType(source, R.id.ht_trim_layout, "field 'htTrimLayout'", LinearLayout.class);
    target.forwardTrimLayout = Utils.findRequiredViewAsType(source, R.id.forward_trim_layout, "field 'forwardTrimLayout'", RelativeLayout.class);
    // The chronometer is only looked up; nothing in this binding starts, stops or resets it.
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    // Each SeekBar is bound next to its value TextView, but no change listener links them here,
    // and switch1 below likewise gets no checked-change listener.
    target.seekBar1 = Utils.findRequiredViewAsType(source, R.id.seek_bar1, "field 'seekBar1'", SeekBar.class);
    target.seekBar1ValueTv = Utils.findRequiredViewAsType(source, R.id.seek_bar1_value_tv, "field 'seekBar1ValueTv'", TextView.class);
    target.seekBar2 = Utils.findRequiredViewAsType(source, R.id.seek_bar2, "field 'seekBar2'", SeekBar.class);
    target.seekBar2ValueTv = Utils.findRequiredViewAsType(source, R.id.seek_bar2_value_tv, "field 'seekBar2ValueTv'", TextView.class);
    target.switch1 = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'switch1'", Switch.class);
    target.noElectricityIv = Utils.findRequiredViewAsType(source, R.id.no_electricity_iv, "field 'noElectricityIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.no_electricity_button, "field 'noElectricityButton' and method 'onClick'");
    // Unlike the other clickable controls, noElectricityButton and hintCancelBtn are checked
    // against plain android.widget.Button, so their layout views need only be a Button or a
    // subclass of it.
    target.noElectricityButton = Utils.castView(view, R.id.no_electricity_button, "field 'noElectricityButton'", Button.class);
    noElectricityButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.noElectricityLayout = Utils.findRequiredViewAsType(source, R.id.no_electricity_layout, "field 'noElectricityLayout'", LinearLayout.class);
    target.hintMessageTv = Utils.findRequiredViewAsType(source, R.id.hint_message_tv, "field 'hintMessageTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hint_cancel_btn, "field 'hintCancelBtn' and method 'onClick'");
    target.hintCancelBtn = Utils.castView(view, R.id.hint_cancel_btn, "field 'hintCancelBtn'", Button.class);
    hintCancelBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The final lookup. Once it succeeds, every activity field and every click listener is in
    // place.
    target.hintLayout = Utils.findRequiredViewAsType(source, R.id.hint_layout, "field 'hintLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local variable so the field can be cleared at once while the activity's fields
    // are still reachable through the local.
    ControlActivity target = this.target;
    // A null target means unbind() has already run. A second call fails here, before it would
    // reach the already-nulled listener views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so even if a later step threw, a repeat call would still
    // report the bindings as cleared.
    this.target = null;

    // From here on, code in the activity that reads any of these view fields gets null.
    target.backgroundIv = null;
    target.backBtn = null;
    target.photoBtn = null;
    target.videoBtn = null;
    target.albumBtn = null;
    target.altitudeHoldBtn = null;
    target.speedBtn = null;
    target.gravityBtn = null;
    target.moreBtn = null;
    target.topLayout = null;
    target.revBtn = null;
    target.vrBtn = null;
    target.trajectoryBtn = null;
    target.calibrationBtn = null;
    target.noHeadBtn = null;
    target.trackBtn = null;
    target.moreLayout = null;
    target.leftRv = null;
    target.rightRv = null;
    target.rotateHtv = null;
    target.leftRightHtv = null;
    target.handBtn = null;
    target.functionBtn = null;
    target.settingBtn = null;
    target.forwardVtv = null;
    target.stopBtn = null;
    target.flyBtn = null;
    target.landBtn = null;
    target.powerTv = null;
    target.powerIv = null;
    target.trajectoryView = null;
    target.handCountDownTv = null;
    target.trackGoBtn = null;
    target.htTrimLayout = null;
    target.forwardTrimLayout = null;
    target.videoTimeChronometer = null;
    target.seekBar1 = null;
    target.seekBar1ValueTv = null;
    target.seekBar2 = null;
    target.seekBar2ValueTv = null;
    target.switch1 = null;
    target.noElectricityIv = null;
    target.noElectricityButton = null;
    target.noElectricityLayout = null;
    target.hintMessageTv = null;
    target.hintCancelBtn = null;
    target.hintLayout = null;

    // Removing the listener matters because each anonymous listener captures the final target
    // parameter and so holds a reference to the activity. Nulling the field afterwards drops this
    // binding's own reference to the view.
    backBtnClickView.setOnClickListener(null);
    backBtnClickView = null;
    photoBtnClickView.setOnClickListener(null);
    photoBtnClickView = null;
    videoBtnClickView.setOnClickListener(null);
    videoBtnClickView = null;
    albumBtnClickView.setOnClickListener(null);
    albumBtnClickView = null;
    altitudeHoldBtnClickView.setOnClickListener(null);
    altitudeHoldBtnClickView = null;
    speedBtnClickView.setOnClickListener(null);
    speedBtnClickView = null;
    gravityBtnClickView.setOnClickListener(null);
    gravityBtnClickView = null;
    moreBtnClickView.setOnClickListener(null);
    moreBtnClickView = null;
    revBtnClickView.setOnClickListener(null);
    revBtnClickView = null;
    vrBtnClickView.setOnClickListener(null);
    vrBtnClickView = null;
    trajectoryBtnClickView.setOnClickListener(null);
    trajectoryBtnClickView = null;
    calibrationBtnClickView.setOnClickListener(null);
    calibrationBtnClickView = null;
    noHeadBtnClickView.setOnClickListener(null);
    noHeadBtnClickView = null;
    trackBtnClickView.setOnClickListener(null);
    trackBtnClickView = null;
    handBtnClickView.setOnClickListener(null);
    handBtnClickView = null;
    functionBtnClickView.setOnClickListener(null);
    functionBtnClickView = null;
    settingBtnClickView.setOnClickListener(null);
    settingBtnClickView = null;
    stopBtnClickView.setOnClickListener(null);
    stopBtnClickView = null;
    flyBtnClickView.setOnClickListener(null);
    flyBtnClickView = null;
    landBtnClickView.setOnClickListener(null);
    landBtnClickView = null;
    trackGoBtnClickView.setOnClickListener(null);
    trackGoBtnClickView = null;
    noElectricityButtonClickView.setOnClickListener(null);
    noElectricityButtonClickView = null;
    // Last listener removed. After this step the binding references neither the activity nor any
    // view.
    hintCancelBtnClickView.setOnClickListener(null);
    hintCancelBtnClickView = null;
  }
}
