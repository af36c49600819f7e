/*
 * Cancel button handler for the clipboard dialog; it closes that dialog through its closeDialog
 * method.
 */
package lornerix;

import android.content.DialogInterface;

class ClipboardCancelListener implements DialogInterface.OnClickListener {
	final ClipboardDialog dialog;

	ClipboardCancelListener(ClipboardDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.closeDialog();
	}
}
