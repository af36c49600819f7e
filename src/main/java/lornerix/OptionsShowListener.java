package lornerix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Posluchač zobrazení dialogu.
 * 
 */
class OptionsShowListener implements DialogInterface.OnShowListener {
	/**
	 * Provozovatel metody.
	 */
	final SettingsDialog owner;
	
	/**
	 * Dialog.
	 */
	final AlertDialog dialog;
	
	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 * @param dialog dialog
	 */
	OptionsShowListener(SettingsDialog owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	/**
	 * Metoda nastaví posluchače tlačítek dialogu.
	 * @param dialog dialog
	 */
	public void onShow(DialogInterface dialog) {
		// Button listeners are attached in onShow because getButton returns the buttons only after
		// the dialog is shown; setting them here also stops the buttons from closing the dialog
		// automatically.
		Button okButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new OptionsPositiveClickListener(this));
		
		Button neutralButton = this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		neutralButton.setOnClickListener(new OptionsNeutralClickListener(this));
		
		Button cancelButton = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		cancelButton.setOnClickListener(new OptionsNegativeClickListener(this));
	}
}
