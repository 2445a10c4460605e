/*
 * Binds ValidationTSmodeActivity's PIN entry, snack layout, toolbar, date and time labels, and
 * card images to views in its tree, and nulls them on unbind. Unlike the PC mode binding, it has
 * no round in or out views, and its image field names start with a capital letter.
 */
package com.solladex.time;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ValidationTSmodeActivity_ViewBinding implements Unbinder {
  private ValidationTSmodeActivity target;

  public ValidationTSmodeActivity_ViewBinding(ValidationTSmodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ValidationTSmodeActivity_ViewBinding(ValidationTSmodeActivity target, View source) {
    this.target = target;

    target.pinDigit = Utils.findRequiredViewAsType(source, R.id.pinEditText, "field 'pinDigit'", EditText.class);
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.todayDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'todayDate'", TextView.class);
    target.currentTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'currentTime'", TextView.class);
    // Reads the id creditCard, so this layout must use that spelling for the card image.
    target.ImgCreditCard = Utils.findRequiredViewAsType(source, R.id.creditCard, "field 'ImgCreditCard'", ImageView.class);
    target.ImgNfc = Utils.findRequiredViewAsType(source, R.id.nfc, "field 'ImgNfc'", ImageView.class);
  }

  @Override
  public void unbind() {
    ValidationTSmodeActivity target = this.target;
    // Throws on a second call, because the first call already set target to null, so the fields
    // are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinDigit = null;
    target.snack = null;
    target.toolbar = null;
    target.todayDate = null;
    target.currentTime = null;
    target.ImgCreditCard = null;
    target.ImgNfc = null;
  }
}
