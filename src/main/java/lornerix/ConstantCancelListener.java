/*
 * Cancel button handler for ConstantDialog; it closes the dialog through closeDialog.
 */
package lornerix;

import android.content.DialogInterface;

class ConstantCancelListener implements DialogInterface.OnClickListener {
	final ConstantDialog dialog;

	ConstantCancelListener(ConstantDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface d, int button) {
		dialog.closeDialog();
	}
}
