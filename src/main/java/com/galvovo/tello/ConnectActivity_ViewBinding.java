/*
 * Binds the connect screen's two views to the activity's fields by resource id, and clears those
 * fields again on unbind.
 */
package com.galvovo.tello;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConnectActivity_ViewBinding implements Unbinder {
  private ConnectActivity target;

  @UiThread
  public ConnectActivity_ViewBinding(ConnectActivity target) {
    // Without an explicit root view, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectActivity_ViewBinding(ConnectActivity target, View source) {
    this.target = target;

    target.connectIv = Utils.findRequiredViewAsType(source, R.id.connect_iv, "field 'connectIv'", ImageView.class);
    target.enteringBtn = Utils.findRequiredViewAsType(source, R.id.entering_btn, "field 'enteringBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectIv = null;
    target.enteringBtn = null;
  }
}
