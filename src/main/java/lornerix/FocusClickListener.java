/*
 * Performs a click on a view as soon as it gains focus; losing focus does nothing.
 */
package lornerix;

import android.view.View;

class FocusClickListener implements View.OnFocusChangeListener {
	final CalcDialogBase owner;

	FocusClickListener(CalcDialogBase owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			v.performClick();
		}
	}
}
