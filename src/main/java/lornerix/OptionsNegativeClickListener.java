package lornerix;

import android.view.View;

/**
 * Posluchač kliknutí na negativní tlačítko v dialogu Možnosti.
 * 
 */
class OptionsNegativeClickListener implements View.OnClickListener {
	
	/**
	 * Provozovatel metody
	 */
	final OptionsShowListener owner;
	
	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 */
	OptionsNegativeClickListener(OptionsShowListener owner) {
		this.owner = owner;
	}

	/**
	 * Metoda po kliknutí změny zruší.
	 * @param v pohled 
	 */
	public void onClick(View v) {
		// Cancel is routed to SettingsDialog, which decides how to close.
		owner.owner.onCancelClicked();
	}
}
