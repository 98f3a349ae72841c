/*
 * Connects FlyModeActivity to its three mode images and its back button, and routes clicks on all
 * four to the activity's onClick(View). The images are stored in activity fields, while the back
 * button only gets a listener. The listener views are kept here so unbind() can detach them after
 * the activity's fields are cleared.
 */
package com.galvovo.tello;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FlyModeActivity_ViewBinding implements Unbinder {
  private FlyModeActivity target;

  private View normalIvClickView;

  private View longDistanceIvClickView;

  private View one360IvClickView;

  private View backBtnClickView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this runs.
   */
  @UiThread
  public FlyModeActivity_ViewBinding(FlyModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlyModeActivity_ViewBinding(final FlyModeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.normal_iv, "field 'normalIv' and method 'onClick'");
    target.normalIv = Utils.castView(view, R.id.normal_iv, "field 'normalIv'", ImageView.class);
    normalIvClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.long_distance_iv, "field 'longDistanceIv' and method 'onClick'");
    target.longDistanceIv = Utils.castView(view, R.id.long_distance_iv, "field 'longDistanceIv'", ImageView.class);
    longDistanceIvClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.one_360_iv, "field 'one360Iv' and method 'onClick'");
    target.one360Iv = Utils.castView(view, R.id.one_360_iv, "field 'one360Iv'", ImageView.class);
    one360IvClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The description mentions only the method because back_btn is stored in no activity field.
    // This view is kept solely so that its listener can be removed.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    backBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlyModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.normalIv = null;
    target.longDistanceIv = null;
    target.one360Iv = null;

    normalIvClickView.setOnClickListener(null);
    normalIvClickView = null;
    longDistanceIvClickView.setOnClickListener(null);
    longDistanceIvClickView = null;
    one360IvClickView.setOnClickListener(null);
    one360IvClickView = null;
    backBtnClickView.setOnClickListener(null);
    backBtnClickView = null;
  }
}
