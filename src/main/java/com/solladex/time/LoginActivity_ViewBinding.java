/*
 * Binds LoginActivity's snack layout, toolbar, login-type radio group and buttons, the two input
 * fields and the login button to their views, and clears them on unbind. Every lookup is
 * required, so activity_login must hold all eight ids with matching view classes.
 */
package com.solladex.time;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * LoginActivity calls ButterKnife.bind(this) only after setContentView, on the path that shows the
 * form, so these lookups find activity_login's views; the routing paths that return early bind
 * nothing.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Assigns the eight fields in order; a missing id throws at that lookup and leaves the earlier
   * fields set.
   */
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loginType = Utils.findRequiredViewAsType(source, R.id.loginType, "field 'loginType'", RadioGroup.class);
    target.employeeLogin = Utils.findRequiredViewAsType(source, R.id.employeeLogin, "field 'employeeLogin'", RadioButton.class);
    target.organizationLogin = Utils.findRequiredViewAsType(source, R.id.organizationLogin, "field 'organizationLogin'", RadioButton.class);
    // The radio listener and the login click handler both read these two fields, so they must be
    // bound before either listener can fire.
    target.loginId = Utils.findRequiredViewAsType(source, R.id.loginId, "field 'loginId'", EditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.loginPassword, "field 'loginPassword'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", Button.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The target is nulled before any field is cleared, so a second call stops here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Later reads get null, for example snack in LoginRequest.onPostExecute if a login reply
    // arrives after unbind.
    target.snack = null;
    target.toolbar = null;
    target.loginType = null;
    target.employeeLogin = null;
    target.organizationLogin = null;
    target.loginId = null;
    target.loginPassword = null;
    target.loginButton = null;
  }
}
