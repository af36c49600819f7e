/*
 * Empty handler given to the Back button when the dialog is built; onStart then sets that button's
 * own click listener.
 */
package lornerix;

import android.content.DialogInterface;

class ConstantNoopListener implements DialogInterface.OnClickListener {
	final ConstantDialog dialog;

	ConstantNoopListener(ConstantDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface d, int button) {
	}
}
