package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cz.syredex.CalculatorActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit conversion of the displayed value: a group of UnitRegistry, then the unit the value is in
 * and the unit to convert to; OK puts the converted value on the display.
 */
public class ConversionDialog extends CalcDialogBase {

	private Spinner groupSpinner;
	private Spinner fromSpinner;
	private Spinner toSpinner;

	private OptionGroup selectedGroup() {
		return (OptionGroup) UnitRegistry.unitGroups.get(groupSpinner.getSelectedItemPosition());
	}

	/** Fills both unit spinners with the units of the selected group. */
	final void showUnits() {
		CalculatorActivity activity = AppHolder.getActivity();
		List labels = new ArrayList();
		for (Object o : selectedGroup().getOptions()) {
			CalcOption unit = (CalcOption) o;
			labels.add(unit.getName() + " (" + unit.getSymbol() + ")");
		}
		fromSpinner.setAdapter(createAdapter(activity, labels));
		toSpinner.setAdapter(createAdapter(activity, labels));
	}

	/** Converts the displayed value from one unit to the other and enters the result. */
	final void convert() {
		List units = selectedGroup().getOptions();
		CalcOption from = (CalcOption) units.get(fromSpinner.getSelectedItemPosition());
		CalcOption to = (CalcOption) units.get(toSpinner.getSelectedItemPosition());
		Calculator calculator = AppHolder.getCalculator();
		BigDecimal value = calculator.getInput().toDecimal(calculator.getBase());
		if (value == null) {
			value = BigDecimal.ZERO;
		}
		calculator.enterValue(NumericEngine.getInstance().computeRatio(value, from, to));
		closeDialog();
		AppHolder.getCalculator().refresh();
	}

	private ArrayAdapter createAdapter(CalculatorActivity activity, List labels) {
		ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalculatorActivity activity = AppHolder.getActivity();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(Messages.getMessage("conversionDialog.title"));

		LinearLayout contentLayout = createContentLayout();
		dialogBuilder.setView(contentLayout);

		List groupNames = new ArrayList();
		for (Object o : UnitRegistry.unitGroups) {
			groupNames.add(((OptionGroup) o).getName());
		}
		addLabel(contentLayout, "conversionDialog.groupLabel");
		groupSpinner = new Spinner(activity);
		groupSpinner.setAdapter(createAdapter(activity, groupNames));
		contentLayout.addView(groupSpinner);

		addLabel(contentLayout, "conversionDialog.fromLabel");
		fromSpinner = new Spinner(activity);
		contentLayout.addView(fromSpinner);

		addLabel(contentLayout, "conversionDialog.toLabel");
		toSpinner = new Spinner(activity);
		contentLayout.addView(toSpinner);

		showUnits();
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				showUnits();
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});

		dialogBuilder.setPositiveButton(Messages.getMessage("dialog.okButton"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				convert();
			}
		});
		dialogBuilder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), null);
		return dialogBuilder.create();
	}
}
