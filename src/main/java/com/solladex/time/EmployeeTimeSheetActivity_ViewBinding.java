/*
 * Binds EmployeeTimeSheetActivity's toolbar, work type selector, time and break rows, task list,
 * totals, holiday note and snack layout to the views of its layout, and nulls them on unbind. The
 * one-argument constructor searches the window's decor view, so the content view must be set
 * first. Each lookup throws if its id is missing or the view has another type.
 */
package com.solladex.time;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Holds the activity from construction until unbind; the target field is the only state and also
 * serves as the already-unbound flag.
 */
public class EmployeeTimeSheetActivity_ViewBinding implements Unbinder {
  private EmployeeTimeSheetActivity target;

  /**
   * Passes the whole decor view as the search root, so each id is searched across the full window
   * hierarchy.
   */
  public EmployeeTimeSheetActivity_ViewBinding(EmployeeTimeSheetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Stores the target first, then assigns the fields one by one; if a lookup throws, the fields
   * assigned before it stay set on the activity and no binding object is returned to unbind them.
   */
  public EmployeeTimeSheetActivity_ViewBinding(EmployeeTimeSheetActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Checked against TextView, so the view at R.id.worktype may be a TextView or any subclass of
    // it.
    target.workType = Utils.findRequiredViewAsType(source, R.id.worktype, "field 'workType'", TextView.class);
    target.startTimeTV = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeTV'", TextView.class);
    target.lunchDurationTV = Utils.findRequiredViewAsType(source, R.id.lunchDuration, "field 'lunchDurationTV'", TextView.class);
    target.endTimeTV = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeTV'", TextView.class);
    // These three lookups require a Spinner or a subclass; a TextView at breakAmDuration,
    // breakPmDuration or breakNight throws.
    target.breakAmDurationTV = Utils.findRequiredViewAsType(source, R.id.breakAmDuration, "field 'breakAmDurationTV'", Spinner.class);
    target.breakPmDurationTV = Utils.findRequiredViewAsType(source, R.id.breakPmDuration, "field 'breakPmDurationTV'", Spinner.class);
    target.breakNightTV = Utils.findRequiredViewAsType(source, R.id.breakNight, "field 'breakNightTV'", Spinner.class);
    // atWorkLayout and holidayLayout come from two separate ids, atWork and holiday, so both
    // containers must exist in the layout.
    target.atWorkLayout = Utils.findRequiredViewAsType(source, R.id.atWork, "field 'atWorkLayout'", LinearLayout.class);
    target.holidayLayout = Utils.findRequiredViewAsType(source, R.id.holiday, "field 'holidayLayout'", LinearLayout.class);
    target.taskLayout = Utils.findRequiredViewAsType(source, R.id.taskLayout, "field 'taskLayout'", LinearLayout.class);
    target.addTaskButton = Utils.findRequiredViewAsType(source, R.id.addTaskButton, "field 'addTaskButton'", Button.class);
    target.taskTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.taskTimeLinearLayout, "field 'taskTimeLinearLayout'", LinearLayout.class);
    // justifiedLinearLayout comes from taskTimeLinearLayoutGreen, and snack (below) is the
    // containerToolbar layout.
    target.justifiedLinearLayout = Utils.findRequiredViewAsType(source, R.id.taskTimeLinearLayoutGreen, "field 'justifiedLinearLayout'", LinearLayout.class);
    // Both totals require AppCompatTextView, a narrower type than the other text fields, so a
    // plain TextView instance at these ids throws.
    target.totalTaskTime = Utils.findRequiredViewAsType(source, R.id.totalTaskTime, "field 'totalTaskTime'", AppCompatTextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", AppCompatTextView.class);
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
    target.taskHeader = Utils.findRequiredViewAsType(source, R.id.taskHeader, "field 'taskHeader'", TextView.class);
    // Field and id names differ here and in the rows below (for example lunchLinearLayout feeds
    // lunchTimeLinearLayout), so trace a layout view by its id, not by the field name.
    target.holidayNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'holidayNote'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.lunchTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.lunchLinearLayout, "field 'lunchTimeLinearLayout'", LinearLayout.class);
    target.breakAmTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.breakAmLinearLayout, "field 'breakAmTimeLinearLayout'", LinearLayout.class);
    target.breakPMTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.breakPmLinearLayout, "field 'breakPMTimeLinearLayout'", LinearLayout.class);
    target.breakNightLinearLayout = Utils.findRequiredViewAsType(source, R.id.breakNightLinearLayout, "field 'breakNightLinearLayout'", LinearLayout.class);
    target.startTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.dayStartLinearLayout, "field 'startTimeLinearLayout'", LinearLayout.class);
    // This is the last lookup; after it the activity holds all 26 bound views.
    target.endTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.dayEndLinearLayout, "field 'endTimeLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the activity's views can still be
    // nulled after this binding lets go of it.
    EmployeeTimeSheetActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each of the 26 fields set by the constructor, in the same order; a new binding needs
    // a matching line here, or the activity keeps that view after unbind.
    target.toolbar = null;
    target.workType = null;
    target.startTimeTV = null;
    target.lunchDurationTV = null;
    target.endTimeTV = null;
    target.breakAmDurationTV = null;
    target.breakPmDurationTV = null;
    target.breakNightTV = null;
    target.atWorkLayout = null;
    target.holidayLayout = null;
    target.taskLayout = null;
    target.addTaskButton = null;
    target.taskTimeLinearLayout = null;
    target.justifiedLinearLayout = null;
    target.totalTaskTime = null;
    target.totalTime = null;
    target.snack = null;
    target.taskHeader = null;
    target.holidayNote = null;
    target.scrollView = null;
    target.lunchTimeLinearLayout = null;
    target.breakAmTimeLinearLayout = null;
    target.breakPMTimeLinearLayout = null;
    target.breakNightLinearLayout = null;
    target.startTimeLinearLayout = null;
    // After this, any activity code that still reads these fields gets null and throws on use.
    target.endTimeLinearLayout = null;
  }
}
