/*
 * Offers clipboard actions: copying the calculator's displayed or raw value, and pasting the
 * clipboard as a decimal number or in the current base. buildItems fills two parallel lists, one
 * of type codes and one of values, that ClipboardAdapter draws as rows. Clicking a list row and
 * tapping its display both reach applyAction with the row index. applyAction performs the action
 * and closes the dialog once something was done.
 */
package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

import java.util.ArrayList;
import java.util.List;

public class ClipboardDialog extends CalcDialogBase {
	// Action type and value of each list row
	List itemTypes;
	List itemValues;
	
	// Lets the row listeners run the private applyAction
	static void applyActionFor(ClipboardDialog dialog, int pos) {
		dialog.applyAction(pos);
	}
	
	private void buildItems() {
		final Calculator calc = AppHolder.getCalculator();
		final Radix curBase = calc.getOperands().getBase();
		
		// Index i of itemTypes and itemValues describes the same row; the values are captured
		// once, when the dialog is created.
		itemTypes = new ArrayList<>();
		itemValues = new ArrayList<>();
		
		itemTypes.add(TYPE_COPY_DISPLAY);
		itemValues.add(ClipboardHelper.getCopiedValueFull());
		
		itemTypes.add(TYPE_COPY_RAW);
		itemValues.add(ClipboardHelper.getCopiedValue());
		
		// Paste raw in dec
		itemTypes.add(TYPE_PASTE);
		NumberText decPasted = ClipboardHelper.pasteParsed(Radix.DEC);
		itemValues.add(decPasted);
		
		// Paste raw in current base, if it differs from dec
		if (curBase != Radix.DEC) {
			// So there are three rows in decimal mode and four in any other base.
			itemTypes.add(TYPE_PASTE_CURBASE);
			NumberText curPasted = ClipboardHelper.pasteParsed(null);
			itemValues.add(curPasted);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must run before ClipboardAdapter is built, because its constructor takes itemTypes as
		// its list.
		buildItems();
		
		CalculatorActivity activity = AppHolder.getActivity(); 
		
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		// A menu title...
		dialogBuilder.setTitle(Messages.getMessage("clipboardDialog.title"));
		{
			final LinearLayout fl = createContentLayout();
			dialogBuilder.setView(fl);
			
			final ListView listView = new ListView(AppHolder.getActivity());
			final ClipboardAdapter listAdapter = new ClipboardAdapter(this, activity);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new ClipboardItemClickListener(this));
			fl.addView(listView);
		}
		//Add a dialog button: cancel
		dialogBuilder.setNegativeButton(
				Messages.getMessage("dialog.cancelButton"),
				new ClipboardCancelListener(this));
		return dialogBuilder.create();
	}
	
	private void applyAction(int pos) {
		Calculator calc = AppHolder.getCalculator();
		
		int itemType = (Integer)itemTypes.get(pos);
		boolean acted = false;
		// Copy rows copy the stored string, and paste rows set the stored number; a paste row with
		// a null value does nothing and the dialog stays open.
		Object value = itemValues.get(pos);
		switch (itemType) {
		case TYPE_COPY_DISPLAY:
			ClipboardHelper.copyText((String)value);
			acted = true;
			break;
		case TYPE_COPY_RAW:
			ClipboardHelper.copyText((String)value);
			acted = true;
			break;
		case TYPE_PASTE:
			if (value != null) {
				calc.setNumber((NumberText)value, Radix.DEC);
				acted = true;
			}
			break;
		case TYPE_PASTE_CURBASE:
			if (value != null) {
				calc.setNumber((NumberText)value, null);
				acted = true;
			}
			break;
		}
		
		if (acted) {
			closeDialog();
		}
	}
	
	/**
	 * Builds one row as a medium-size label above a CalculatorDisplay2 in the current base; when
	 * notAvail is set, the display shows the paste error instead of the string or number.
	 */
	final LinearLayout createRow(int pos, String label, String string, NumberText numberText, boolean notAvail) {
		CalculatorActivity activity = AppHolder.getActivity();
		
		final LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.VERTICAL);
		{
			final TextView textView = new TextView(activity);
			textView.setText(label);
			textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			textView.setPadding(0, (int)AppHolder.dpToPx(10), 0, (int)AppHolder.dpToPx(5));
			row.addView(textView);
		}
		final CalculatorDisplay2 display = new CalculatorDisplay2(activity, true);
		if (!notAvail) {
			if (string != null) {
				display.setSuffix(string);
			}
			if (numberText != null) {
				display.setValue(numberText);
			}
		}
		else {
			display.setErrorMessage(Messages.getMessage("clipboardDialog.pasteError"));
		}
		display.setNBase(AppHolder.getCalculator().getOperands().getBase());
		display.setScrollable(true);
		display.setKeepEmptyExponentSpace(false);
		// A tap on the display runs the same action as clicking the list row at pos.
		display.setSingleTapUpListener(new ClipboardPasteListener(this, pos));
		
		row.addView(display);

		return row;
	}
	
	/**
	 * Type codes stored in itemTypes and switched on by applyAction and ClipboardAdapter.
	 */
	final static int TYPE_COPY_DISPLAY = 1; 
	final static int TYPE_COPY_RAW = 2;
	final static int TYPE_PASTE = 3;
	final static int TYPE_PASTE_CURBASE = 4;
}
