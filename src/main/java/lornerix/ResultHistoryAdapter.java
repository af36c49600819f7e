package lornerix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import cz.syredex.CalculatorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Třída poskytuje data pro seznam předchozích výsledků v {@link ResultHistoryDialog}.
 * 
 */
public class ResultHistoryAdapter extends ArrayAdapter {
	/**
	 * Provozovatel metody.
	 */
	final ResultHistoryDialog owner;
	
	/**
	 * Položky seznamu.
	 */
	private ArrayList items;
	
	/**
	 * Konstruktor
	 * @param owner provozovatel metody
	 * @param context kontext
	 * @param items položky seznamu
	 */
	public ResultHistoryAdapter(ResultHistoryDialog owner, Context context, List items) {
		// The layout resource is handed to the superclass, but getView and getDropDownView build
		// their own views and never use it.
		super(context, android.R.layout.simple_list_item_1, items);
		this.owner = owner;
		this.items = (ArrayList) items;
	}
	
	/**
	 * Metoda vrací pohled položky v rozbalovacím seznamu.
	 * @param position pozice položky v seznamu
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
	 * Metoda vrací pohled, ve kterém bude vykreslen výsledek.
	 * @param position pozice položky v seznamu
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
	 * Metoda vytvoří pohled, ve kterém se bude nacházet displej.
	 * @param position pozice položky
	 * @param convertView pohled
	 * @param parent rodič
	 * @return pohled
	 */
	public View createItemView(int position, View convertView, ViewGroup parent)
	{
		// Získání dat
		CalculatorActivity ctx = AppHolder.getActivity();
		CalcState calcState = AppHolder.getCalculator().getState();
		Settings2 settings = Settings2.getInstance();
		// Items are expected to be Numeral instances; anything else fails at this cast.
		Numeral result = (Numeral) getItem(position);
		boolean showExpressions = owner.shouldShowExpressions();
		
		// Položka se vždy dá do LinearLayoutu
		LinearLayout itemLayout = new LinearLayout(ctx);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		if (showExpressions)
		{
			// When expressions are shown, a one-dp top padding over the divider-colored background
			// draws a thin separator line above each entry.
			itemLayout.setPadding(0, (int) AppHolder.dpToPx(1),  0, 0);
			itemLayout.setBackgroundColor(ResultHistoryDialog.dividerColor);
		}
		
		// Pokud je potřeba vyrenderuje se výraz
		if (showExpressions)
		{
			ExpressionView expressionView = new ExpressionView(ctx, true);
			expressionView.setNBase(calcState.getBase());
			Expression expression = result.getFormat();
			expressionView.setExpression(expression);
			itemLayout.addView(expressionView);
		}
		
		// Pokud má výsledek vlastní radix, bude se používat, jinak se používá globální radix
		Radix numberRadix;
		// A result's own radix wins over the dialog's nBase, so each value is rendered in the base
		// it was computed in.
		if (result.getRadix() != null) numberRadix = result.getRadix();
		else numberRadix = owner.nBase;
		
		CalculatorDisplay2 display = new CalculatorDisplay2(ctx, true);
		NumberText numText = new NumberText();
		
		// Kontext
		NumberText numberContext = result.getContext();
		if (numberContext == null || result.getRadix() == null) {
			// the formatted value is not saved with the result: it is formatted on first show,
			// or on every show when the result has no radix of its own and follows the current base
			numberContext = new NumberText();
			NumberFormatter.getInstance().format(result.getValue(), numberContext, numberRadix, ResultFormat.STANDARD, owner.fseMode, false, true);
			if (result.getRadix() != null) result.setContext(numberContext);
		}
		numText.copyFrom(numberContext);
		
		// Formatování
		NumberFormatter formatter = NumberFormatter.getInstance();
		// Renders into numText, which was copied from the result's context, so the stored
		// NumberContext itself is not rendered into.
		formatter.render(numText, numberRadix, ResultFormat.STANDARD, 0, owner.fseMode, false, true, true);
		
		// Nastavení čísla do pohledu displeje
		display.setValue(numText);
		display.setNBase(numberRadix);
		
		// Adds a subscript radix suffix only when the value's base differs from the calculator's
		// current base.
		if (numberRadix != calcState.getBase())
			display.setSuffix("<sub2>" + numberRadix.name());

		// Space for an empty exponent is kept only in layouts that ask for it and only when no
		// expression row is shown above.
		boolean keepEmptyExponent = CalcMode.forLayout(settings.getLayout()).keepsExponentSpace() && !showExpressions;
		display.setKeepEmptyExponentSpace(keepEmptyExponent);
		itemLayout.addView(display);
		
		return itemLayout;
	}
}
