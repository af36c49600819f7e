/*
 * Draws the rows of the constants list in ConstantDialog; it starts empty, and the dialog fills it
 * with one group's constants at a time. Each row stacks a header over a CalculatorDisplay2. The
 * header holds the symbol in a ConstantLabelView and the constant's name. The display shows the
 * value in decimal with its unit as suffix. The symbol view gets the dialog's shared symbol width
 * as its minimum, so symbols line up from row to row.
 */
package lornerix;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

import java.util.ArrayList;

public
	class ConstantAdapter extends ArrayAdapter {
		
		
		final ConstantDialog dialog;

		public ConstantAdapter(ConstantDialog cd, Context context) {
			super(context, android.R.layout.simple_selectable_list_item, new ArrayList<CalcConstant>());
			dialog = cd;
			// Updates dialog.textWidth, which getRowView reads for each symbol's minimum width.
			cd.measureSymbolWidth();
		}

		private String formatName(final String s) {
			return s;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position);
		}

		public View getRowView(int position) {
			CalculatorActivity activity = AppHolder.getActivity();
			CalcConstant item = (CalcConstant)getItem(position);
					
			final LinearLayout l = new LinearLayout(activity);
			l.setOrientation(LinearLayout.VERTICAL);
			final int dp5 = (int)AppHolder.dpToPx(5);
			l.setPadding(0, 0, 0, dp5*2);
			{
				final LinearLayout labela = new LinearLayout(activity);
				labela.setOrientation(LinearLayout.HORIZONTAL);
				labela.setPadding(0, dp5, 0, dp5);
				final ConstantLabelView name = new ConstantLabelView(dialog, activity);
				String nameString = formatName(item.getSymbol());
				name.setText(nameString);
				
				name.setPadding(dp5, dp5, dp5*2, dp5*2);
				// Minimum width is the shared symbol width plus this view's padding: with
				// textWidth 40 px and dp5 at 5 px, that is 40 + 5 + 10 = 55 px.
				name.setMinimumWidth(dialog.textWidth + name.getPaddingLeft() + name.getPaddingRight());
			    labela.addView(name);
			    
			    final TextView fulltext = new TextView(activity);
			    // The constant's name is parsed as HTML, so markup in it is rendered.
			    fulltext.setText(Html.fromHtml(item.getName()));
			    fulltext.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			    fulltext.setGravity(Gravity.CENTER);
				labela.addView(fulltext, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				l.addView(labela);
			}
			
			{
				final LinearLayout row = new LinearLayout(activity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				// Calculator display with constants value
				final LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				final CalculatorDisplay2 display = new CalculatorDisplay2(activity, true);
				NumberText v64 = new NumberText();
				// The value is first formatted into v64 and then rendered from a copy, in decimal,
				// standard format and NORM notation whatever base the calculator uses.
				NumberFormatter.getInstance().format(item.getValue(), v64, Radix.DEC, ResultFormat.STANDARD, DisplayNotation.NORM, false, true);
				NumberText v64rendered = new NumberText();
				v64rendered.copyFrom(v64);
				
				NumberFormatter.getInstance().render(v64rendered, Radix.DEC, ResultFormat.STANDARD, 0, DisplayNotation.NORM, false, true, true);
				display.setValue(v64rendered);
				display.setScrollable(false);
				display.setKeepEmptyExponentSpace(false);
				display.setSuffix(item.getUnit());
				display.setNBase(Radix.DEC);
				layout.addView(display);
				row.addView(layout);
				
				l.addView(row);
			}
			
			return l;
		}
	}
