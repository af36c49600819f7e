package lornerix;

import android.view.View;

/**
 * Posluchač kliknutí na neutrální tlačítko zobrazení dialogu.
 * 
 */
class OptionsNeutralClickListener implements View.OnClickListener {
	
	/**
	 * Provozovatel metody.
	 */
	final OptionsShowListener owner;
	
	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 */
	OptionsNeutralClickListener(OptionsShowListener owner) {
		this.owner = owner;
	}
	
	/**
	 * Metoda obnoví výchozí nastavení.
	 * @param v pohled
	 */
	public void onClick(View v) {
		// Resets through SettingsDialog; this click does not close the dialog by itself.
		owner.owner.resetToDefaults();
	}
}
