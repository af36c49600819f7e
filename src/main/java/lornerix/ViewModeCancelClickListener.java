/*
 * Routes the view-mode dialog's Cancel click to onCancel, which just closes the dialog.
 */
package lornerix;

import android.view.View;

class ViewModeCancelClickListener implements View.OnClickListener {
	final ViewModeShowListener owner;

	ViewModeCancelClickListener(ViewModeShowListener owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.owner.onCancel();
	}
}
