/*
 * Click listener for the result format dialog's positive button; each click applies the settings
 * object held by the owning show listener through ResultFormatSettings.apply.
 */
package cz.syredex.view.dialog.notifications;

import android.view.View;

import android.core.ResultFormatSettings;

public final class ResultFormatDialog$1$1 implements View.OnClickListener {
  public final ResultFormatDialog$1 owner;

  public ResultFormatDialog$1$1(final ResultFormatDialog$1 owner) {
    this.owner = owner;
  }

  public final void onClick(final View v) {
    ResultFormatSettings.apply(owner.resultDialog);
  }
}
