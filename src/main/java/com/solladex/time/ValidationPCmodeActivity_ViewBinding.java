/*
 * Binds ValidationPCmodeActivity's PIN entry, snack layout, toolbar, date and time labels, round
 * in and out views, and two card images to their views, and clears them on unbind. Every lookup is
 * required, so the layout must hold all eleven ids with matching view classes or construction
 * throws.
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

public class ValidationPCmodeActivity_ViewBinding implements Unbinder {
  private ValidationPCmodeActivity target;

  public ValidationPCmodeActivity_ViewBinding(ValidationPCmodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ValidationPCmodeActivity_ViewBinding(ValidationPCmodeActivity target, View source) {
    this.target = target;

    target.pinDigit = Utils.findRequiredViewAsType(source, R.id.pinEditText, "field 'pinDigit'", EditText.class);
    target.snack = Utils.findRequiredViewAsType(source, R.id.containerToolbar, "field 'snack'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.todayDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'todayDate'", TextView.class);
    target.currentTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'currentTime'", TextView.class);
    // The roundIn and roundOut layouts fill roundInLayout and roundOutLayout, while the in and out
    // ids fill the TextViews of the same names.
    target.roundInLayout = Utils.findRequiredViewAsType(source, R.id.roundIn, "field 'roundInLayout'", LinearLayout.class);
    target.roundOutLayout = Utils.findRequiredViewAsType(source, R.id.roundOut, "field 'roundOutLayout'", LinearLayout.class);
    target.in = Utils.findRequiredViewAsType(source, R.id.in, "field 'in'", TextView.class);
    target.out = Utils.findRequiredViewAsType(source, R.id.out, "field 'out'", TextView.class);
    target.imgNfc = Utils.findRequiredViewAsType(source, R.id.nfc, "field 'imgNfc'", ImageView.class);
    // Reads the id crediCard as it stands, while the TS mode binding reads creditCard, so the two
    // layouts use different ids for this image.
    target.imgCreditCard = Utils.findRequiredViewAsType(source, R.id.crediCard, "field 'imgCreditCard'", ImageView.class);
  }

  @Override
  public void unbind() {
    ValidationPCmodeActivity target = this.target;
    // target is nulled before the fields, so a repeated unbind throws rather than clearing the
    // activity twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinDigit = null;
    target.snack = null;
    target.toolbar = null;
    target.todayDate = null;
    target.currentTime = null;
    target.roundInLayout = null;
    target.roundOutLayout = null;
    target.in = null;
    target.out = null;
    target.imgNfc = null;
    target.imgCreditCard = null;
  }
}
