/*
 * Supplies the rows of the clipboard dialog's list by reading the type code and value at each
 * position from the dialog's two parallel lists, then building the row with dialog.createRow. Copy
 * rows show the stored string. Paste rows read and parse the clipboard again when drawn and render
 * the number in the calculator's current base and notation. Rows whose value is null show an error
 * and cannot be clicked.
 */
package lornerix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

public 
	class ClipboardAdapter extends ArrayAdapter {

		final ClipboardDialog dialog;
		
		public ClipboardAdapter(ClipboardDialog cd, Context context) {
			// The adapter's own item list is the dialog's type list, so the row count equals the
			// number of entries buildItems added.
			super(context, android.R.layout.simple_selectable_list_item, cd.itemTypes);
			this.dialog = cd;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}

		public View getRowView(int position, View convertView, ViewGroup parent) {
			int itemType = (Integer)dialog.itemTypes.get(position);
			Object value = dialog.itemValues.get(position);
			LinearLayout valueRow = null;
			if (itemType == ClipboardDialog.TYPE_COPY_DISPLAY) {
				valueRow = dialog.createRow(position, 
						Messages.getMessage("clipboardDialog.copyDisplayValue"), 
						(String)value,
						null,
						value == null);
			}
			else if (itemType == ClipboardDialog.TYPE_COPY_RAW) {
				valueRow = dialog.createRow(position, 
						Messages.getMessage("clipboardDialog.copyRawValue"), 
						(String)value,
						null,
						value == null);
			}
			else if (itemType == ClipboardDialog.TYPE_PASTE || itemType == ClipboardDialog.TYPE_PASTE_CURBASE) {
				// The decimal paste row parses as DEC; the current-base row passes null.
				Radix paste_base = itemType == ClipboardDialog.TYPE_PASTE ? Radix.DEC : null;
				NumberText pastedValue = ClipboardHelper.pasteParsed(paste_base);
				
				final Calculator calc = AppHolder.getCalculator();
				final Radix curBase = calc.getOperands().getBase();
				final DisplayNotation curNotation = calc.getInput().getNumberFormat();
				NumberText numberText = null;
				if (pastedValue != null) {
					numberText = new NumberText(pastedValue);
					NumberFormatter.getInstance().render(
							numberText, curBase, ResultFormat.STANDARD, 0, curNotation, false, true, 
							true);
				}
				
				
				if (itemType == ClipboardDialog.TYPE_PASTE) {
					// Paste dec
					String title;
					// In decimal mode buildItems adds no current-base row, so the plain paste
					// title is enough; otherwise the title names the decimal base.
					if (curBase == Radix.DEC) {
						// For decimal current base, provide simplified message
						title = Messages.getMessage("clipboardDialog.pasteClipboardValue");
					}
					else {
						title = 
							Messages.getMessage("clipboardDialog.pasteAs")
							+ Messages.getMessage("nBaseName.DEC")
							+ Messages.getMessage("clipboardDialog.pasteAsSuffix"); 
					}
					valueRow = dialog.createRow(position, 
							title, 
							null,
							numberText,
							numberText == null);
				}
				else {
					// Paste current base
					valueRow = dialog.createRow(position, 
							Messages.getMessage("clipboardDialog.pasteAs")
								+ Messages.getMessage("nBaseName." + curBase)
								+ Messages.getMessage("clipboardDialog.pasteAsSuffix"), 
							null,
							numberText,
							numberText == null);
				}
			}
			return valueRow;
		}
		
		@Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
        	// Rows whose value was null when buildItems ran stay unclickable in the list.
        	return dialog.itemValues.get(position) != null; 
        }
	}
