package lornerix;

import android.widget.CompoundButton;

/**
 * Posluchač stisku zaškrtávacího políčka.
 * 
 */
class OptionsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Provozovatel metody.
	 */
	final SettingsDialog owner;

	/**
	 * Konstruktor nastaví provozovatele metody.
	 * @param owner provozovatel metody
	 */
	OptionsCheckedChangeListener(SettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Metoda reaguje na změnu zaškrtnutí políčka.
	 * @param buttonView pohled
	 * @param isChecked zda je zaškrtávací políčko zaškrtnuto
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any checkbox change, checked or unchecked, only triggers a refresh of separator
		// visibility.
		owner.updateSeparatorVisibility();
	}
}
