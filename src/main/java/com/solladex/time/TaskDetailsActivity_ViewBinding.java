/*
 * Connects TaskDetailsActivity's view fields to the views in its layout and later clears them,
 * through ButterKnife's Unbinder contract. The one-argument constructor searches the activity
 * window's decor view, and the two-argument one searches any root it is given. Each lookup is
 * required, so a missing id or a view of another class makes construction throw. Once unbind has
 * run, the holder has no target and refuses a second call.
 */
package com.solladex.time;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TaskDetailsActivity_ViewBinding implements Unbinder {
  private TaskDetailsActivity target;

  /**
   * The decor view is the search root, so the activity's content view must already be set before
   * this runs.
   */
  public TaskDetailsActivity_ViewBinding(TaskDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskDetailsActivity_ViewBinding(TaskDetailsActivity target, View source) {
    this.target = target;

    target.projectNameSpinner = Utils.findRequiredViewAsType(source, R.id.projectNameSpinner, "field 'projectNameSpinner'", Spinner.class);
    target.activityNameSpinner = Utils.findRequiredViewAsType(source, R.id.activityNameSpinner, "field 'activityNameSpinner'", Spinner.class);
    target.taskNameSpinner = Utils.findRequiredViewAsType(source, R.id.taskNameSpinner, "field 'taskNameSpinner'", Spinner.class);
    target.subtaskNameSpinner = Utils.findRequiredViewAsType(source, R.id.subtaskNameSpinner, "field 'subtaskNameSpinner'", Spinner.class);
    // Ids and field names do not always match: fieldNameSpinner reads R.id.FieldNameSpinner, and
    // hoursSpinner and minutesSpinner read R.id.Hours and R.id.Minutes.
    target.fieldNameSpinner = Utils.findRequiredViewAsType(source, R.id.FieldNameSpinner, "field 'fieldNameSpinner'", Spinner.class);
    target.hoursSpinner = Utils.findRequiredViewAsType(source, R.id.Hours, "field 'hoursSpinner'", Spinner.class);
    target.minutesSpinner = Utils.findRequiredViewAsType(source, R.id.Minutes, "field 'minutesSpinner'", Spinner.class);
    // addButton comes from addButtonTda, and snack is the containerToolbar layout.
    target.addButton = Utils.findRequiredViewAsType(source, R.id.addButtonTda, "field 'addButton'", Button.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", TextView.class);
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.descriptionLayout, "field 'descriptionLayout'", LinearLayout.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TaskDetailsActivity target = this.target;
    // The target is copied to a local and the field is nulled before clearing, so a repeated
    // unbind throws instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field of the activity is null after this, so none may be used once unbind has
    // run.
    target.projectNameSpinner = null;
    target.activityNameSpinner = null;
    target.taskNameSpinner = null;
    target.subtaskNameSpinner = null;
    target.fieldNameSpinner = null;
    target.hoursSpinner = null;
    target.minutesSpinner = null;
    target.addButton = null;
    target.delete = null;
    target.snack = null;
    target.descriptionLayout = null;
    target.description = null;
    target.toolbar = null;
  }
}
