package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Třída upozorňuje na nutnost inaplikace a možnost inaplikace provést.
 * 
 */
public class UpgradeDialog extends CalcDialogBase {
	/**
	 * Zobrazená zpráva.
	 */
	private String message;
	
	/**
	 * Metoda nastavuje zobrazovanou zprávu.
	 * @param message zpráva
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/** 
	 * Metoda spustí inaplikaci.
	 */
	final void onUpgradeConfirmed() {
		AppHolder.openProMarket();
	}
	
	/**
	 * Metoda zobrazí dialog.
	 * @param savedInstanceState obsah kufříku
	 * @return dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A saved message wins over the one set before recreation, which would otherwise be
			// lost.
			String msg = savedInstanceState.getString("upgrade.message");
			if (msg != null) message = msg;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AppHolder.getActivity());
		builder.setTitle(Messages.getMessage("upgrade.title"));
		builder.setMessage(message);
		
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), null);
		builder.setPositiveButton(Messages.getMessage("dialog.upgradeButton"), new UpgradeConfirmClickListener(this));

		return builder.create();
	}
	
	/**
	 * Metoda uloží data z dialogu do kufříku.
	 * @param savedInstanceState obsah kufříku
	 */	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// The message is saved so the text still shows after the dialog is recreated.
		if (savedInstanceState != null) {
			savedInstanceState.putString("upgrade.message", message);
			super.onSaveInstanceState(savedInstanceState);
		}
	}
}
