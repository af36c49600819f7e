/*
 * Back button click handler: calls toggleGroup, which returns to the groups list or closes the
 * dialog.
 */
package lornerix;

import android.view.View;

class ConstantToggleListener implements View.OnClickListener {
	final ConstantDialog dialog;
	ConstantToggleListener(ConstantDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.toggleGroup();
	}
}
