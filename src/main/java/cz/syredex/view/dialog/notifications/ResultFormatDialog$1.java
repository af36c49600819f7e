/*
 * Show listener for the result format dialog. Once the dialog is shown, it points the positive
 * button at ResultFormatDialog$1$1, which applies resultDialog, and then styles the dialog through
 * DialogHelper.
 */
package cz.syredex.view.dialog.notifications;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.core.DialogHelper;
import android.core.ResultFormatSettings;

public final class ResultFormatDialog$1 implements DialogInterface.OnShowListener {
  public final ResultFormatSettings resultDialog;
  public final AlertDialog alertDialog;

  public ResultFormatDialog$1(final ResultFormatSettings resultDialog, final AlertDialog alertDialog) {
    this.resultDialog = resultDialog;
    this.alertDialog = alertDialog;
  }

  public void onShow(final DialogInterface dialog) {
    // The button is reached only after show; setting its own click listener takes over the click,
    // so the dialog no longer dismisses itself when it is pressed.
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ResultFormatDialog$1$1(this));
    DialogHelper.INSTANCE.style(alertDialog);
  }
}
