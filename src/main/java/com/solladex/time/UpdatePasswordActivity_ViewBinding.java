/*
 * Fills UpdatePasswordActivity's two password fields, save button and snack layout from its view
 * tree, and clears them on unbind. The one-argument constructor uses the window's decor view as
 * the root, so the content view must be set first. Each lookup throws if its id is missing or the
 * view has another type.
 */
package com.solladex.time;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpdatePasswordActivity_ViewBinding implements Unbinder {
  private UpdatePasswordActivity target;

  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
    this.target = target;

    target.newPassword = Utils.findRequiredViewAsType(source, R.id.NewPasswordUP, "field 'newPassword'", EditText.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPasswordUP, "field 'confirmPassword'", EditText.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButtonUP, "field 'saveButton'", Button.class);
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpdatePasswordActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newPassword = null;
    target.confirmPassword = null;
    target.saveButton = null;
    target.snack = null;
  }
}
