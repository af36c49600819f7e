package lornerix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;
import cz.syredex.R;

/**
 * Třída poskytuje pohledy pro položky spinneru.
 * 
 */
public class SettingsSpinnerAdapter extends ArrayAdapter {
	/**
	 * Prefix klíče pro klíč položky řetězce obsah textového pohledu.
	 */
	String keyPrefix;
	
	/**
	 * Provozovatel metody.
	 */
	final SettingsDialog owner;
	
	/**
	 * Hodnoty nastavení.
	 */
	private Integer[] values;
	
	/**
	 * Konstruktor, který nastaví hodnoty spinneru.
	 * @param owner provozovatel metody
	 * @param context kontext
	 * @param values položky ve spinneru
	 * @param keyPrefix prefix klíče textů položek
	 */
	public SettingsSpinnerAdapter(SettingsDialog owner, Context context, Integer[] values, String keyPrefix) {
		super(context, android.R.layout.simple_spinner_item, values);
		this.owner = owner;
		this.values = values;
		this.keyPrefix = keyPrefix;
	}
	
	/**
	 * Metoda vrací pohled položky v rozbalovacím seznamu.
	 * @param position pozice
	 * @param convertView pohled
	 * @param parent rodič
	 * @return pohled
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return createItemView(position, convertView, parent);
	}	
	
	/**
	 * Metoda vrací pohled vybrané položky.
	 * @param position pozice položky
	 * @param convertView pohled
	 * @param parent rodič
	 * @return pohled
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return createItemView(position, convertView, parent);
	}
	
	/**
	 * Metoda vytvoří textový pohled položky.
	 * @param position pozice položky
	 * @param convertView pohled
	 * @param parent rodič
	 * @return pohled
	 */
	public View createItemView(int position, View convertView, ViewGroup parent)
	{
		// Získání dat
		CalculatorActivity ctx = AppHolder.getActivity();
		
		TextView text = new TextView(ctx);
		
		// The message key is built from keyPrefix and the item value, e.g. prefix "angle" and
		// value 2 give "settings.angle.2".
		String msgKey = "settings." + keyPrefix + "." + values[position].toString();
		text.setText(Messages.getMessage(msgKey));
		// A new TextView is created on every call and convertView is ignored, so no views are
		// recycled.
		text.setTextAppearance(ctx, R.style.spinner_item_style);
		
		int pad = (int) AppHolder.dpToPx(8);
		text.setPadding(pad, pad, pad, pad);

		return text;
	}
}
