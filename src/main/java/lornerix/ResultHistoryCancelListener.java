package lornerix;

import android.content.DialogInterface;

/**
 * Posluchač kliknutí na tlačítko Zrušit v dialogu uložených výsledků.
 * 
 */
class ResultHistoryCancelListener implements DialogInterface.OnClickListener {
	/**
	 * Provozovatel metody. 
	 */
	final ResultHistoryDialog owner;

	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 */
	ResultHistoryCancelListener(ResultHistoryDialog owner) {
		// The click handler is empty; the dialog still closes because the negative button is
		// handled by AlertDialog itself.
		this.owner = owner;
	}

	/**
	 * Metoda na kliknutí na toto tlačítko nijak nereaguje.
	 * @param dialog dialog
	 * @param which které tlačítko bylo kliknuto
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
