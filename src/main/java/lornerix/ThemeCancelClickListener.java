package lornerix;

import android.content.DialogInterface;

/**
 * Posluchač kliknutí na tlačítko Zrušit.
 * 
 */
class ThemeCancelClickListener implements DialogInterface.OnClickListener {
	/**
	 * Provozovatel metody
	 */
	final ThemeDialog owner;
	
	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 */
	ThemeCancelClickListener(ThemeDialog owner) {
		this.owner = owner;
	}

	/**
	 * Metoda zavře dialog.
	 * @param dialog dialog
	 * @param which které tlačítko bylo kliknuto
	 */
	public void onClick(DialogInterface dialog, int which) {
		owner.closeDialog();
	}
}
