/*
 * Binds OrganizationTimeSheetActivity's time and break rows, totals, work and holiday sections,
 * task list, snack layout and toolbar to the views of its layout, and nulls them on unbind. It
 * reads the same ids as the employee sheet, in the order the activity declares its fields.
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

public class OrganizationTimeSheetActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; it is null once unbind has run.
   */
  private OrganizationTimeSheetActivity target;

  /**
   * Searches the whole window's decor view, so the activity must have set its content view before
   * this runs.
   */
  public OrganizationTimeSheetActivity_ViewBinding(OrganizationTimeSheetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Stores the target before any lookup. Each findRequiredViewAsType throws if its id is absent
   * from source or the view is not of the given class, and the string argument names the field in
   * that error.
   */
  public OrganizationTimeSheetActivity_ViewBinding(OrganizationTimeSheetActivity target, View source) {
    this.target = target;

    // Several ids differ from the field names, for example dayStartLinearLayout feeds
    // startTimeLinearLayout and lunchLinearLayout feeds lunchTimeLinearLayout, so renaming a field
    // does not change which view it gets.
    target.startTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.dayStartLinearLayout, "field 'startTimeLinearLayout'", LinearLayout.class);
    target.startTimeTV = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeTV'", TextView.class);
    target.lunchTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.lunchLinearLayout, "field 'lunchTimeLinearLayout'", LinearLayout.class);
    target.lunchDurationTV = Utils.findRequiredViewAsType(source, R.id.lunchDuration, "field 'lunchDurationTV'", TextView.class);
    target.endTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.dayEndLinearLayout, "field 'endTimeLinearLayout'", LinearLayout.class);
    target.endTimeTV = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeTV'", TextView.class);
    target.breakNightLinearLayout = Utils.findRequiredViewAsType(source, R.id.breakNightLinearLayout, "field 'breakNightLinearLayout'", LinearLayout.class);
    // breakNightTV, breakAmDurationTV and breakPmDurationTV are looked up as Spinner, so the
    // layout must put a Spinner, or a subclass of it, at breakNight, breakAmDuration and
    // breakPmDuration, or binding throws.
    target.breakNightTV = Utils.findRequiredViewAsType(source, R.id.breakNight, "field 'breakNightTV'", Spinner.class);
    target.breakAmTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.breakAmLinearLayout, "field 'breakAmTimeLinearLayout'", LinearLayout.class);
    target.breakAmDurationTV = Utils.findRequiredViewAsType(source, R.id.breakAmDuration, "field 'breakAmDurationTV'", Spinner.class);
    target.breakPMTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.breakPmLinearLayout, "field 'breakPMTimeLinearLayout'", LinearLayout.class);
    target.breakPmDurationTV = Utils.findRequiredViewAsType(source, R.id.breakPmDuration, "field 'breakPmDurationTV'", Spinner.class);
    target.taskTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.taskTimeLinearLayout, "field 'taskTimeLinearLayout'", LinearLayout.class);
    // justifiedLinearLayout comes from taskTimeLinearLayoutGreen, and snack (below) is the
    // containerToolbar layout.
    target.justifiedLinearLayout = Utils.findRequiredViewAsType(source, R.id.taskTimeLinearLayoutGreen, "field 'justifiedLinearLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.holidayLayout = Utils.findRequiredViewAsType(source, R.id.holiday, "field 'holidayLayout'", LinearLayout.class);
    target.atWorkLayout = Utils.findRequiredViewAsType(source, R.id.atWork, "field 'atWorkLayout'", LinearLayout.class);
    // holidayNote is bound as an EditText from the id note, and workType comes from worktype with
    // a lowercase t.
    target.holidayNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'holidayNote'", EditText.class);
    target.workType = Utils.findRequiredViewAsType(source, R.id.worktype, "field 'workType'", TextView.class);
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
    target.addTaskButton = Utils.findRequiredViewAsType(source, R.id.addTaskButton, "field 'addTaskButton'", Button.class);
    target.taskHeader = Utils.findRequiredViewAsType(source, R.id.taskHeader, "field 'taskHeader'", TextView.class);
    target.taskLayout = Utils.findRequiredViewAsType(source, R.id.taskLayout, "field 'taskLayout'", LinearLayout.class);
    // totalTime and totalTaskTime are looked up as AppCompatTextView, which is narrower than
    // TextView, so the views at those ids must be of that class when the layout is inflated.
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", AppCompatTextView.class);
    target.totalTaskTime = Utils.findRequiredViewAsType(source, R.id.totalTaskTime, "field 'totalTaskTime'", AppCompatTextView.class);
    // The androidx Toolbar class is required here, not android.widget.Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // Copies the field to a local so that this.target can be cleared before the view fields are
    // nulled through the local.
    OrganizationTimeSheetActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this first is what makes a repeated unbind reach the exception above instead of
    // nulling the fields again.
    this.target = null;

    // Nulls each field set in the constructor, so the activity no longer holds its views, and any
    // later use of these fields sees null.
    target.startTimeLinearLayout = null;
    target.startTimeTV = null;
    target.lunchTimeLinearLayout = null;
    target.lunchDurationTV = null;
    target.endTimeLinearLayout = null;
    target.endTimeTV = null;
    target.breakNightLinearLayout = null;
    target.breakNightTV = null;
    target.breakAmTimeLinearLayout = null;
    target.breakAmDurationTV = null;
    target.breakPMTimeLinearLayout = null;
    target.breakPmDurationTV = null;
    target.taskTimeLinearLayout = null;
    target.justifiedLinearLayout = null;
    target.scrollView = null;
    target.holidayLayout = null;
    target.atWorkLayout = null;
    target.holidayNote = null;
    target.workType = null;
    target.snack = null;
    target.addTaskButton = null;
    target.taskHeader = null;
    target.taskLayout = null;
    target.totalTime = null;
    target.totalTaskTime = null;
    target.toolbar = null;
  }
}
