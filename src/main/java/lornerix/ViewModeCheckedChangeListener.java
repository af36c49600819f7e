/*
 * Refreshes the view-mode dialog's suitability text whenever any of its three mode radio buttons
 * changes checked state.
 */
package lornerix;

import android.widget.CompoundButton;

/**
 * Posluchač stisku přepínače módu zobrazení.
 * 
 */
class ViewModeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ViewModeDialog owner;

	ViewModeCheckedChangeListener(ViewModeDialog owner) {
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.updateSuitableFor();
	}
}
