/*
 * After the view-mode dialog is shown, gives its OK and Cancel buttons listeners that reach the
 * dialog through this object's owner field.
 */
package lornerix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ViewModeShowListener implements DialogInterface.OnShowListener {
	final ViewModeDialog owner;
	final AlertDialog dialog;
		
	ViewModeShowListener(ViewModeDialog owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	/**
	 * Replacing the buttons' click handlers stops AlertDialog from dismissing on click, so
	 * applyViewMode and onCancel close it themselves.
	 */
	public void onShow(DialogInterface _dialog) {
		Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new ViewModeOkClickListener(this));
		
		Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		cancelButton.setOnClickListener(new ViewModeCancelClickListener(this));
	}
}
