/*
 * Binds PunchClockActivity's punch list, time, description, total and name texts, snack layout,
 * toolbar and scroll view to the views of its layout, and nulls them on unbind. The one-argument
 * constructor searches the window's decor view, so the content view must be set first. Each
 * lookup throws if its id is missing or the view has another type.
 */
package com.solladex.time;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PunchClockActivity_ViewBinding implements Unbinder {
  private PunchClockActivity target;

  public PunchClockActivity_ViewBinding(PunchClockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PunchClockActivity_ViewBinding(PunchClockActivity target, View source) {
    this.target = target;

    target.punchClockListView = Utils.findRequiredViewAsType(source, R.id.punchClockListView, "field 'punchClockListView'", ListView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.timeDescription = Utils.findRequiredViewAsType(source, R.id.timeDescription, "field 'timeDescription'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", TextView.class);
    target.employeeName = Utils.findRequiredViewAsType(source, R.id.employeeName, "field 'employeeName'", TextView.class);
    // snack is the containerToolbar layout, and scrollView comes from punchClockScrollView.
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.punchClockScrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    PunchClockActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.punchClockListView = null;
    target.time = null;
    target.timeDescription = null;
    target.totalTime = null;
    target.employeeName = null;
    target.snack = null;
    target.toolbar = null;
    target.scrollView = null;
  }
}
