package lornerix;

import android.content.DialogInterface;

/**
 * Posluchač kliknutí na pozitivní tlačítko upozornění na nutnost inaplikace.
 * 
 */
class UpgradeConfirmClickListener implements DialogInterface.OnClickListener {
	/**
	 * Provozovatel metody.
	 */
	final UpgradeDialog owner;
	
	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 */
	UpgradeConfirmClickListener(UpgradeDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Metoda reaguje na kliknutí a spustí inaplikaci.
	 * @param dialog dialog
	 * @param which které tlačítko bylo kliknuto
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Starts the upgrade flow; the dialog closes through AlertDialog's default behavior.
		owner.onUpgradeConfirmed();
	}
}
