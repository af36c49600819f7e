package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import cz.syredex.CalculatorActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dialog zobrazující seznam výsledků předchozích výpočtů.
 * 
 */
public class ResultHistoryDialog extends CalcDialogBase {
	
	/**
	 * Seznam výsledků. 
	 */	
	private ArrayList resultHistory;

	/**
	 * Radix, ve kterém mají být výsledky zobrazeny.
	 */
	Radix nBase;

	/**
	 * Mód zobrazení v případě FSE notace.
	 */
	DisplayNotation fseMode;

	/**
	 * Barva oddělovacího proužku mezi položkami ve výsledcích.
	 */
	public final static int dividerColor = Color.rgb(196, 196, 196);

	/**
	 * Prokliknutím položky seznamu umožní obnovit v registru tento výsledek.
	 * @param index vybraný index
	 */
	public void restoreEntry(int index)
	{
		// Loads the selected history entry back into the calculator, closes the dialog, and only
		// then refreshes the controller so the display shows the restored value.
		Calculator calc = AppHolder.getCalculator();
		calc.getState();
		
		// The index comes straight from the list position, so it must stay in step with the order
		// of resultHistory that the adapter shows.
		Numeral result = (Numeral) resultHistory.get(index);
		calc.enterValue(result.getValue());
		closeDialog();
		
		AppHolder.getCalculator().refresh();
	}
	
	/**
	 * Metoda zobrazí dialog.
	 * @param savedInstanceState uložený stav
	 * @return dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// State is restored before the list is built, so after a recreate the adapter gets the
		// saved history and not a null field.
		if (savedInstanceState != null) restoreState(savedInstanceState);
		
		CalculatorActivity ctx = AppHolder.getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle(Messages.getMessage("resultHistory.title"));

		// Seznam
		ListView list = new ListView(AppHolder.getActivity());
		list.setAdapter(new ResultHistoryAdapter(this, ctx, resultHistory));
		list.setOnItemClickListener(new ResultHistoryItemClickListener(this));
		// Scrolls to the last entry so the newest result is visible first; with an empty history
		// this passes -1.
		list.setSelection(resultHistory.size() -1);
		builder.setView(list);
		
		// Tlačítko
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"),
				new ResultHistoryCancelListener(this));
		
		Dialog dlg = builder.create();
		
		return dlg;
	}
	
	/**
	 * Metoda obnoví uložený stav v dialogu.
	 * @param savedInstanceState obsah kufříku obsahující data.
	 */
	public void restoreState(Bundle savedInstanceState)
	{
		// Each key is restored only if present, so a missing entry keeps the value set through the
		// setters.
		Serializable value = savedInstanceState.getSerializable("rhd.resultHistory");
		if (value != null) resultHistory = (ArrayList) value;
		
		String strValue = savedInstanceState.getString("rhd.nBase");
		if (strValue != null) nBase = Radix.valueOf(strValue);
		
		strValue = savedInstanceState.getString("rhd.fseMode");
		if (strValue != null) fseMode = DisplayNotation.valueOf(strValue);
	}
	
	/**
	 * Metoda uloží data z dialogu do kufříku.
	 * @param savedInstanceState obsah kufříku
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// nBase and fseMode must be set before saving, because name() is called on them without a
		// null check.
		if (savedInstanceState != null) {
			savedInstanceState.putSerializable("rhd.resultHistory", resultHistory);
			savedInstanceState.putString("rhd.nBase", nBase.name());
			savedInstanceState.putString("rhd.fseMode", fseMode.name());
		}
	}
	
	/**
	 * Metoda nastaví výsledky seznamu.
	 * @param resultHistory seznam výsledků předchozích výpočtů
	 */
	public void setResultHistory(ArrayList resultHistory)
	{
		this.resultHistory = resultHistory;
	}
	
	/**
	 * Metoda nastaví FSE mód.
	 * @param fseMode FSE mód
	 */
	public void setFseMode(DisplayNotation fseMode)
	{
		this.fseMode = fseMode;
	}
	
	/**
	 * Metoda nastaví základ číselné soustavy.
	 * @param nBase základ číselné soustavy
	 */
	public void setNBase(Radix nBase)
	{
		this.nBase = nBase;
	}
	
	/**
	 * Metoda ověřuje, zda se mají u výsledků zobrazovat i výrazy.
	 * @return zda zobrazovat výrazy
	 */
	final boolean shouldShowExpressions()
	{
		// Expressions are shown only when both the edition check and the enhanced setting are
		// true.
		return AppState.isDemoOrPro() && Settings2.getInstance().isEnhanced();
	}
}
