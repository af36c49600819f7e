/*
 * Routes the view-mode dialog's OK click to applyViewMode, which stores the chosen layout and
 * closes the dialog.
 */
package lornerix;

import android.view.View;

class ViewModeOkClickListener implements View.OnClickListener {
	final ViewModeShowListener owner;

	ViewModeOkClickListener(ViewModeShowListener owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.owner.applyViewMode();
	}
}
