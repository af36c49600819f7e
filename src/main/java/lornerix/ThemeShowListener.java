/*
 * Once the theme dialog is shown, gives its OK button a listener that reads the pager through this
 * object's owner.
 */
package lornerix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ThemeShowListener implements DialogInterface.OnShowListener {
	final ThemeDialog owner;
	final AlertDialog dialog;
	
	ThemeShowListener(ThemeDialog owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	/**
	 * getButton returns the button only once the dialog exists and is shown, so the handler is
	 * attached here rather than in the builder.
	 */
	public void onShow(DialogInterface _dialog) {
		Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new ThemeApplyClickListener(this));
	}
}
