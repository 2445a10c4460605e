/*
 * Binds CalendarActivity's clock and date texts, toolbar and snack layout to the views of its
 * layout, and nulls them on unbind. The one-argument constructor searches the window's decor view,
 * so the content view must be set first. Each lookup throws if its id is missing or the view has
 * another type.
 */
package com.solladex.time;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CalendarActivity_ViewBinding implements Unbinder {
  private CalendarActivity target;

  public CalendarActivity_ViewBinding(CalendarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CalendarActivity_ViewBinding(CalendarActivity target, View source) {
    this.target = target;

    target.currentTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'currentTime'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.todayDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'todayDate'", TextView.class);
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CalendarActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentTime = null;
    target.toolbar = null;
    target.todayDate = null;
    target.snack = null;
  }
}
