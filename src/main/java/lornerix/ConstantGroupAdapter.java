/*
 * Backs the groups list directly with PhysicalConstants.constantGroups. A row position is
 * therefore also the index ConstantDialog passes to showGroup and later uses to look up the group
 * in selectConstant.
 */
package lornerix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

/**
 * Lists the constant groups by the names that each group resolved when it was built.
 */
public
	class ConstantGroupAdapter extends ArrayAdapter {
		
		final ConstantDialog dialog;
		
		public ConstantGroupAdapter(ConstantDialog cd, Context context) {
			// ArrayAdapter keeps the given list, so rows follow the order of constantGroups.
			super(context, android.R.layout.simple_selectable_list_item, 
					PhysicalConstants.constantGroups);
			dialog = cd;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}

		/**
		 * Each row is a new large-text TextView with 5 dp horizontal and 10 dp vertical padding.
		 */
		public View getRowView(int position, View convertView, ViewGroup parent) {
			CalculatorActivity activity = AppHolder.getActivity();
			ConstantGroup group = (ConstantGroup)getItem(position);
					
			final TextView textView = new TextView(activity);
			
			textView.setText(group.getName());
			textView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			
			int paddingHorizontal = (int) AppHolder.dpToPx(5);
			int paddingVertical = (int) AppHolder.dpToPx(10);
			textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
			
			return textView;
		}
	}
