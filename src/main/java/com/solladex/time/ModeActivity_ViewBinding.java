/*
 * Binds ModeActivity's toolbar and its two mode buttons to their views, and clears them on unbind.
 * Every lookup is required, so activity_mode must hold all three ids.
 */
package com.solladex.time;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ModeActivity_ViewBinding implements Unbinder {
  private ModeActivity target;

  public ModeActivity_ViewBinding(ModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ModeActivity_ViewBinding(ModeActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.punchClockMode = Utils.findRequiredViewAsType(source, R.id.punchClockMode, "field 'punchClockMode'", Button.class);
    target.timeSheetMode = Utils.findRequiredViewAsType(source, R.id.timeSheetMode, "field 'timeSheetMode'", Button.class);
  }

  @Override
  public void unbind() {
    ModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.punchClockMode = null;
    target.timeSheetMode = null;
  }
}
