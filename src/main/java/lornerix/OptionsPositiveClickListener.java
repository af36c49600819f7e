package lornerix;

import android.view.View;

/**
 * Posluchač kliknutí na pozitivní tlačítko.
 * 
 */
class OptionsPositiveClickListener implements View.OnClickListener {
	/**
	 * Provozovatel metody.
	 */
	final OptionsShowListener owner;

	/**
	 * Konstruktor.
	 * @param owner provozovatel metody 
	 */
	OptionsPositiveClickListener(OptionsShowListener owner) {
		this.owner = owner;
	}

	/**
	 * Metoda aplikuje změny.
	 * @param v pohled
	 */
	public void onClick(View v) {
		// Reaches SettingsDialog through the show listener's owner.
		owner.owner.onOkClicked();
	}
}
