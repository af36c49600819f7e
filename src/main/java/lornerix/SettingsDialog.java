/*
 * Builds a scrollable calculator settings dialog and moves values between its widgets and the
 * Settings2 singleton. onCreateDialog builds four stacked sections: precision, formatting, number
 * bases and miscellaneous. Each widget is pre-filled from Settings2 and kept in a field of this
 * class. saveSettings, onSaveInstanceState and the restore calls at the end of onCreateDialog all
 * read those fields, so onCreateDialog must run before them. OK validates every text field first,
 * then copies the whole form back into Settings2 and has the calculator apply it. Defaults only
 * rewrites the widgets, and Cancel closes without touching any setting.
 */
package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;
import cz.syredex.R;

/**
 * Every widget field below stays null until onCreateDialog has built the views. Everything that
 * reads them, such as saveSettings, resetToDefaults, updateSeparatorVisibility and
 * onSaveInstanceState, depends on that having happened first.
 */
public class SettingsDialog extends CalcDialogBase {

	// === widgets of the dialog ===
	private RadioButton thousandSepSpaceRB;
	/**
	 * The point and comma buttons of both grouping sections are shown or hidden by
	 * updateSeparatorVisibility, so that a grouping separator cannot equal the chosen decimal
	 * separator.
	 */
	private RadioButton thousandSepPointRB;
	private RadioButton thousandSepCommaRB;
	private RadioButton thousandSepApostropheRB;
	/**
	 * Its checked button id is written to the bundle under "settings.thousandthSep" and restored
	 * from there when the dialog is rebuilt.
	 */
	private RadioGroup thousandthSepGroup;
	private RadioButton thousandthSepNoneRB;
	private RadioButton thousandthSepSpaceRB;
	private RadioButton thousandthSepPointRB;
	private RadioButton thousandthSepCommaRB;
	private RadioButton thousandthSepApostropheRB;
	/**
	 * A spinner's selected position is used directly as an index into the option array of the same
	 * name below. createBaseRow builds each spinner's adapter from that same array.
	 */
	private Spinner binSizeSpinner;
	private Spinner binSepSpinner;
	private Spinner octSizeSpinner;
	private Spinner octSepSpinner;
	private Spinner hexSizeSpinner;
	private Spinner hexSepSpinner;
	private CheckBox fullScreenPortraitCheck;
	private CheckBox fullScreenLandscapeCheck;
	private RadioGroup hapticFeedbackGroup;
	private RadioButton hapticNeverRB;
	/**
	 * createDigitsRow assigns the six digit fields according to the ScreenLayout it receives;
	 * fields of a layout its switch does not match stay null.
	 */
	private EditText portraitSignificandField;
	private EditText portraitExponentField;
	private EditText landscapeSignificandField;
	private EditText landscapeExponentField;
	private EditText expandedSignificandField;
	private EditText expandedExponentField;
	private EditText fixPrecisionField;
	/**
	 * The sci and eng precision fields may be left empty. saveSettings stores empty text as -1,
	 * and createPrecisionRows shows -1 as empty text again.
	 */
	private EditText sciPrecisionField;
	private EditText engPrecisionField;
	private CheckBox repeatingDecimalsCheck;
	private RadioGroup decimalSepGroup;
	private RadioButton decimalPointRB;
	private RadioButton decimalCommaRB;
	private RadioGroup thousandSepGroup;
	private RadioButton thousandSepNoneRB;
	private RadioButton hapticSystemSettingRB;
	private RadioButton hapticAlwaysRB;
	private CheckBox longClickShiftCheck;
	/**
	 * Empty text means -1 in settings, as with the optional precision fields. A non-empty value
	 * must be at least 1.
	 */
	private EditText maxResultHistorySizeField;
	private CheckBox storePartialResultsCheck;
	private CheckBox removeDuplicatesCheck;
	// === end widgets ===


	private Settings2 settings;

	/** Prevents saving the activity's state when the dialog is not created. */
	private boolean dialogCreated = false;


	// === indexed by a spinner ===

	private final Integer[] binSizeOptions = new Integer[] {8, 16, 32, 64};
	/**
	 * The order of each array must match its spinner adapter, because saveSettings maps a selected
	 * position p straight to options[p]. For example, position 2 of hexSizeOptions yields 16, and
	 * position 1 of binSepOptions yields 8.
	 */
	private final Integer[] binSepOptions = new Integer[] {4, 8, 16, 32};
	private final Integer[] octSizeOptions = new Integer[] {8, 16, 32, 64};
	private final Integer[] octSepOptions = new Integer[] {4, 8, 16, 32};
	private final Integer[] hexSizeOptions = new Integer[] {4, 8, 16, 32, 64};
	private final Integer[] hexSepOptions = new Integer[] {2, 4, 8, 16};


	// === section: validation & update settings ===

	private boolean validateField(String value, String notANumberKey,
			String outOfRangeKey, boolean optional, int digits) {
		// Returns true when the text is a whole number in 1..digits, or when it is empty and the
		// field is optional. Otherwise it shows one error alert and returns false. Example with
		// digits 9: "5" passes, "0" and "12" show the out-of-range message followed by " <1, 9>.",
		// and "x" shows the not-a-number message.
		boolean valid = true;

		// Empty text in an optional field skips parsing and counts as valid. Empty text in a
		// required field reaches Integer.valueOf, which throws, so it is reported as not a number.
		if (!optional || !value.isEmpty()) {
			try {
				// Integer.valueOf throws NumberFormatException for any text beyond int range. So
				// when digits is Integer.MAX_VALUE, an overlong number is reported as not a
				// number, and only the lower bound of 1 can fail the range test.
				int number = Integer.valueOf(value);
				if (number < 1 || number > digits) {
					// The message looked up for the key gets the allowed interval appended, so
					// every range message ends with the concrete bounds.
					AppHolder.showAlert("title.error", Messages.getMessage(outOfRangeKey) + " <1, " + digits + ">.");
					valid = false;
				}
			} catch(NumberFormatException e) {
				AppHolder.showAlert("title.error", Messages.getMessage(notANumberKey));
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Copies the three separator selections from the radio buttons into settings, with '\0'
	 * written for the None choice. It expects one checked button per group. If none is checked,
	 * the assertion fails when assertions are enabled; otherwise that setting keeps its previous
	 * value.
	 */
	private void applySeparators() {
		if (decimalPointRB.isChecked()) {
			settings.setDecimalChar('.');
		}
		else if (decimalCommaRB.isChecked()) {
			settings.setDecimalChar(',');
		}
		else {
			assert (false): "Není vybrán žádný typ separátoru desetinné části čísla.";
		}

		// The grouping separator for the integer part is stored through setGroupChar.
		if (thousandSepNoneRB.isChecked()) {
			settings.setGroupChar('\0');
		}
		else if (thousandSepSpaceRB.isChecked()) {
			settings.setGroupChar(' ');
		}
		else if (thousandSepPointRB.isChecked()) {
			settings.setGroupChar('.');
		}
		else if (thousandSepCommaRB.isChecked()) {
			settings.setGroupChar(',');
		}
		else if (thousandSepApostropheRB.isChecked()) {
			settings.setGroupChar('\'');
		}
		else {
			assert (false): "Není vybrán žádný typ separátoru tisíců.";
		}

		// The fractional part offers the same five choices and is stored through setSpaceChar.
		// loadSeparatorSelection reads it back with getSpaceChar, so the two must stay paired.
		if (thousandthSepNoneRB.isChecked()) {
			settings.setSpaceChar('\0');
		}
		else if (thousandthSepSpaceRB.isChecked()) {
			settings.setSpaceChar(' ');
		}
		else if (thousandthSepPointRB.isChecked()) {
			settings.setSpaceChar('.');
		}
		else if (thousandthSepCommaRB.isChecked()) {
			settings.setSpaceChar(',');
		}
		else if (thousandthSepApostropheRB.isChecked()) {
			settings.setSpaceChar('\'');
		}
		else {
			assert (false): "Není vybrán žádný typ separátoru tisícin.";
		}
	}

	/**
	 * Maps the three haptic radio buttons onto AutoRotateMode values. If none is checked, the
	 * setting is left unchanged unless assertions are enabled.
	 */
	private void applyHapticFeedback() {
		if (hapticNeverRB.isChecked()) {
			settings.setHapticFeedback(AutoRotateMode.NEVER);
		}
		else if (hapticSystemSettingRB.isChecked()) {
			settings.setHapticFeedback(AutoRotateMode.SYSTEM_SETTING);
		}
		else if (hapticAlwaysRB.isChecked()) {
			settings.setHapticFeedback(AutoRotateMode.ALWAYS);
		}
		else {
			assert (false): "Není vybrán žádný typ haptického feedbacku.";
		}
	}

	/**
	 * Reads every field, and only if all of them pass validation writes the whole form into the
	 * settings; one bad field leaves every setting unchanged. Returns whether the form was stored.
	 */
	private boolean saveSettings() {
		// step 1: error check
		String portraitSignificand = portraitSignificandField.getText().toString();
		// All ten texts are read once before validation, so the strings that are checked are
		// exactly the ones parsed in step 2.
		String portraitExponent = portraitExponentField.getText().toString();
		String landscapeSignificand = landscapeSignificandField.getText().toString();
		String landscapeExponent = landscapeExponentField.getText().toString();
		String expandedSignificand = expandedSignificandField.getText().toString();
		String expandedExponent = expandedExponentField.getText().toString();
		String fixPrecision = fixPrecisionField.getText().toString();
		String sciPrecision = sciPrecisionField.getText().toString();
		String engPrecision = engPrecisionField.getText().toString();
		String maxHistory = maxResultHistorySizeField.getText().toString();

		// The && chain stops at the first invalid field, so each OK click shows at most one alert
		// and leaves later fields unchecked. Significand digits must be 1..100 and exponent digits
		// 1..9, and fix precision is required in 1..100. Sci and eng precision are 1..100 or
		// empty, and history size is empty or at least 1.
		if (validateField(portraitSignificand, "settings.error.portraitSignificandNotANumber",
				"settings.error.portraitSignificandOutOfRange", false, 100) &&
			validateField(portraitExponent, "settings.error.portraitExponentNotANumber",
			    "settings.error.portraitExponentOutOfRange", false, 9) &&
			validateField(landscapeSignificand, "settings.error.landscapeSignificandNotANumber",
			    "settings.error.landscapeSignificandOutOfRange", false, 100) &&
			validateField(landscapeExponent, "settings.error.landscapeExponentNotANumber",
			    "settings.error.landscapeExponentOutOfRange", false, 9) &&
			validateField(expandedSignificand, "settings.error.expandedSignificandNotANumber",
			    "settings.error.expandedSignificandOutOfRange", false, 100) &&
			validateField(expandedExponent, "settings.error.expandedExponentNotANumber",
			    "settings.error.expandedExponentOutOfRange", false, 9) &&
			validateField(fixPrecision, "settings.error.fixPrecisionNotANumber",
			    "settings.error.fixPrecisionOutOfRange", false, 100) &&
			validateField(sciPrecision, "settings.error.sciPrecisionNotANumber",
			    "settings.error.sciPrecisionOutOfRange", true, 100) &&
			validateField(engPrecision, "settings.error.engPrecisionNotANumber",
			    "settings.error.engPrecisionOutOfRange", true, 100) &&
			validateField(maxHistory, "settings.error.maxResultHistorySizeNotANumber",
			    "settings.error.maxResultHistorySizeOutOfRange", true, Integer.MAX_VALUE)) {
			// step 2: if no error, update settings
			settings.setPortraitSignificandDigits(Integer.valueOf(portraitSignificand));
			// This is reached only when every field passed validateField, so none of these
			// Integer.valueOf calls can throw here.
			settings.setPortraitExponentDigits(Integer.valueOf(portraitExponent));
			settings.setLandscapeSignificandDigits(Integer.valueOf(landscapeSignificand));
			settings.setLandscapeExponentDigits(Integer.valueOf(landscapeExponent));
			settings.setExpandedSignificandDigits(Integer.valueOf(expandedSignificand));
			settings.setExpandedExponentDigits(Integer.valueOf(expandedExponent));
			settings.setFixDigits(Integer.valueOf(fixPrecision));
			// An empty optional field becomes the -1 sentinel. createPrecisionRows turns -1 back
			// into an empty field the next time the dialog is built.
			settings.setSciDigits(sciPrecision.isEmpty() ? -1 : Integer.valueOf(sciPrecision));
			settings.setEngDigits(engPrecision.isEmpty() ? -1 : Integer.valueOf(engPrecision));

			settings.setRepeatingDecimalsShown(repeatingDecimalsCheck.isChecked());
			// Must run before the dialog closes, because it reads the current checked state of the
			// separator radio buttons.
			applySeparators();

			// Each selected position indexes the array its adapter was built from; for example,
			// bin size position 1 gives 16. This needs a selection in every spinner, because an
			// unselected spinner reports position -1.
			settings.setBinDigits(binSizeOptions[binSizeSpinner.getSelectedItemPosition()]);
			settings.setBinPad(binSepOptions[binSepSpinner.getSelectedItemPosition()]);
			settings.setOctDigits(octSizeOptions[octSizeSpinner.getSelectedItemPosition()]);
			settings.setOctPad(octSepOptions[octSepSpinner.getSelectedItemPosition()]);
			settings.setHexDigits(hexSizeOptions[hexSizeSpinner.getSelectedItemPosition()]);
			settings.setHexPad(hexSepOptions[hexSepSpinner.getSelectedItemPosition()]);

			settings.setFullScreenPortrait(fullScreenPortraitCheck.isChecked());
			settings.setFullScreenLandscape(fullScreenLandscapeCheck.isChecked());

			applyHapticFeedback();

			// A checked box stores SHIFT and an unchecked box stores NONE. addLongClickSection
			// checks the box only when the stored modifier is SHIFT.
			settings.setModifier(longClickShiftCheck.isChecked() ? KeyModifier.SHIFT : KeyModifier.NONE);
			// Empty text stores -1, mirroring addResultHistorySection, which shows -1 as an empty
			// field.
			settings.setHistorySize(maxHistory.isEmpty() ? -1 : Integer.valueOf(maxHistory));
			settings.setStorePartialResults(storePartialResultsCheck.isChecked());
			settings.setRemoveDuplicates(removeDuplicatesCheck.isChecked());
			return true;
		}
		return false;
	}

	/** Called when a user clicks OK. */
	/* package */ final void onOkClicked() {
		// On failure validateField has already shown its alert, and returning here keeps the
		// dialog open with the user's input as typed.
		if (!saveSettings()) {
			return;
		}
		// The dialog is closed first, and then the calculator applies the values saveSettings has
		// just written into Settings2.
		closeDialog();
		AppHolder.getCalculator().applySettings(false);
	}

	/** Called when a user clicks "Defaults". */
	/* package */ final void resetToDefaults() {
		// Only the widgets change here; Settings2 stays untouched until OK runs saveSettings, so
		// pressing Cancel after Defaults discards them. Defaults: 15/3 portrait, 32/6 landscape,
		// 45/6 expanded, fix 6, sci and eng empty.
		portraitSignificandField.setText(String.valueOf(15));
		portraitExponentField.setText(String.valueOf(3));
		landscapeSignificandField.setText(String.valueOf(32));
		landscapeExponentField.setText(String.valueOf(6));
		expandedSignificandField.setText(String.valueOf(45));
		expandedExponentField.setText(String.valueOf(6));
		fixPrecisionField.setText(String.valueOf(6));
		// An empty text means the -1 sentinel once saved, matching how createPrecisionRows
		// displays -1.
		sciPrecisionField.setText("");
		engPrecisionField.setText("");

		repeatingDecimalsCheck.setChecked(true);

		// Space is chosen for both grouping sections, and updateSeparatorVisibility never hides
		// the space buttons. So these defaults stay visible whichever decimal separator is
		// checked.
		decimalPointRB.setChecked(true);
		thousandSepSpaceRB.setChecked(true);
		thousandthSepSpaceRB.setChecked(true);

		// Each spinner's default is found by looking up the value's position in its adapter, so
		// the defaults do not depend on array order. In the option arrays, 16 sits at index 1 of
		// the bin and oct size arrays and at index 2 of the hex size array.
		binSizeSpinner.setSelection(((SettingsSpinnerAdapter)binSizeSpinner.getAdapter())
				.getPosition(16));
		binSepSpinner.setSelection(((SettingsSpinnerAdapter)binSepSpinner.getAdapter())
				.getPosition(8));
		octSizeSpinner.setSelection(((SettingsSpinnerAdapter)octSizeSpinner.getAdapter())
				.getPosition(16));
		octSepSpinner.setSelection(((SettingsSpinnerAdapter)octSepSpinner.getAdapter())
				.getPosition(8));
		hexSizeSpinner.setSelection(((SettingsSpinnerAdapter)hexSizeSpinner.getAdapter())
				.getPosition(16));
		hexSepSpinner.setSelection(((SettingsSpinnerAdapter)hexSepSpinner.getAdapter())
				.getPosition(4));

		fullScreenPortraitCheck.setChecked(false);
		fullScreenLandscapeCheck.setChecked(true);

		hapticSystemSettingRB.setChecked(true);

		// The long-click default follows Settings2.defaultModifier, so the box is checked only
		// when that default is SHIFT.
		longClickShiftCheck.setChecked(Settings2.defaultModifier == KeyModifier.SHIFT);
		// The default history size is 100, which saveSettings validates like any other typed
		// value.
		maxResultHistorySizeField.setText(String.valueOf(100));
		storePartialResultsCheck.setChecked(true);
		removeDuplicatesCheck.setChecked(true);
	}

	/** Called when a user clicks Cancel. */
	/* package */ final void onCancelClicked() {
		// saveSettings is not called, so Settings2 keeps the values it had when the dialog opened.
		closeDialog();
	}

	// === end section: validation ===


	// === section: creating GUI ===

	/**
	 * Creates two rows showing precision for a given screen layout.
	 * @param label a label to display before the rows
	 * @param significand initial value for Significand Digits
	 * @param exponent initial value for Exponent Digits
	 * @param screenLayout the screen layout whose fields are created
	 * @return the view containing both rows.
	 */
	private View createDigitsRow(String label, int significand, int exponent,
			ScreenLayout screenLayout) {
		// Builds a label plus a two-row table (significand digits, exponent digits) for one screen
		// layout and returns it. The second switch at the end stores the new fields, so
		// saveSettings and the bundle code can find them.
		CalculatorActivity activity = AppHolder.getActivity();
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// The ids are set on the two labels, not on the edit fields. A layout outside the three
		// cases leaves both ids at 0 and assigns no field.
		int sigId = 0;
		int expId = 0;
		switch (screenLayout) {
		case PORTRAIT:
			sigId = R.id.portrait_significand_digits;
			expId = R.id.portrait_exponent_digits;
			break;
		case LANDSCAPE:
			sigId = R.id.landscape_significand_digits;
			expId = R.id.landscape_exponent_digits;
			break;
		case EXPANDED:
			sigId = R.id.expanded_significand_digits;
			expId = R.id.expanded_exponent_digits;
			break;
		default:
		}

		addLabel(linearLayout, label);

		TableLayout table = new TableLayout(activity);
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(1, true);

		TableRow row1 = new TableRow(activity);
		TextView labelSD = new TextView(activity);
		labelSD.setId(sigId);
		labelSD.setText(Messages.getMessage("settings.significandDigitsLabel"));
		labelSD.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		// Labels are wrapped by wrapWithProLabel unless AppState.isDemoOrPro() returns true. The
		// fields are disabled by a separate AppState.isFree() check below.
		row1.addView(AppState.isDemoOrPro() ? labelSD : wrapWithProLabel(labelSD), 0);

		EditText fieldSD = new EditText(activity);
		fieldSD.setText(String.valueOf(significand));
		fieldSD.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A disabled field still holds the value loaded from settings, so saveSettings validates
		// and stores that value unchanged.
		if (AppState.isFree()) {
			fieldSD.setEnabled(false);
		}
		row1.addView(fieldSD, 1);
		table.addView(row1);

		TableRow row2 = new TableRow(activity);
		TextView labelED = new TextView(activity);
		labelED.setId(expId);
		labelED.setText(Messages.getMessage("settings.exponentDigitsLabel"));
		labelED.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row2.addView(AppState.isDemoOrPro() ? labelED : wrapWithProLabel(labelED), 0);

		// The exponent field comes from the createEditText helper, while the significand field is
		// constructed directly.
		EditText fieldED = createEditText();
		fieldED.setText(String.valueOf(exponent));
		fieldED.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (AppState.isFree()) {
			fieldED.setEnabled(false);
		}
		row2.addView(fieldED, 1);
		table.addView(row2);

		// The table is added with weight 1 and full width, so both stretchable columns share the
		// row width.
		linearLayout.addView(table, newLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

		// The fields are assigned only after they are fully set up, which ties each layout's pair
		// of fields to its own settings values.
		switch (screenLayout) {
		case PORTRAIT:
			portraitSignificandField = fieldSD;
			portraitExponentField = fieldED;
			break;
		case LANDSCAPE:
			landscapeSignificandField = fieldSD;
			landscapeExponentField = fieldED;
			break;
		case EXPANDED:
			expandedSignificandField = fieldSD;
			expandedExponentField = fieldED;
			break;
		default:
		}

		return linearLayout;
	}

	/**
	 * Creates rows with the fix, sci and eng precision fields.
	 * @return the view containing the rows.
	 */
	private View createPrecisionRows() {
		// Builds the fix, sci and eng precision rows. Fix precision is always shown as a number,
		// while sci and eng show empty text when settings hold -1, the sentinel saveSettings
		// writes for an empty field.
		CalculatorActivity activity = AppHolder.getActivity();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		addLabel(layout, "settings.decimalPrecision");

		TableLayout table = new TableLayout(activity);
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(1, true);

		TableRow row1 = new TableRow(activity);
		TextView labelFP = new TextView(activity);
		labelFP.setText(Messages.getMessage("settings.fixPrecision"));
		labelFP.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row1.addView(labelFP, 0);

		fixPrecisionField = new EditText(activity);
		// Fix precision is a required field, so its stored value is shown as is, with no sentinel
		// check.
		String value = String.valueOf(settings.getFixDigits());
		fixPrecisionField.setText(String.valueOf(value));
		fixPrecisionField.setInputType(InputType.TYPE_CLASS_NUMBER);
		row1.addView(fixPrecisionField, 1);
		table.addView(row1);

		TableRow row2 = new TableRow(activity);
		TextView labelSP = new TextView(activity);
		labelSP.setText(Messages.getMessage("settings.sciPrecision"));
		labelSP.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row2.addView(labelSP, 0);

		sciPrecisionField = new EditText(activity);
		// -1 means no sci precision is set and is shown as an empty field, for example
		// getSciDigits() == -1 gives "".
		value = settings.getSciDigits() != -1 ? String.valueOf(settings.getSciDigits()) : "";
		sciPrecisionField.setText(String.valueOf(value));
		sciPrecisionField.setInputType(InputType.TYPE_CLASS_NUMBER);
		row2.addView(sciPrecisionField, 1);
		table.addView(row2);

		TableRow row3 = new TableRow(activity);
		TextView labelEP = new TextView(activity);
		labelEP.setText(Messages.getMessage("settings.engPrecision"));
		labelEP.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row3.addView(labelEP, 0);

		engPrecisionField = new EditText(activity);
		// Same sentinel handling as sci precision: -1 shows as empty and saves back as -1 when
		// left empty.
		value = settings.getEngDigits() != -1 ? String.valueOf(settings.getEngDigits()) : "";
		engPrecisionField.setText(String.valueOf(value));
		engPrecisionField.setInputType(InputType.TYPE_CLASS_NUMBER);
		row3.addView(engPrecisionField, 1);
		table.addView(row3);

		layout.addView(table, newLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

		return layout;
	}

	/**
	 * Prepares the "Precision" tab.
	 * @return the root view of the tab.
	 */
	private View createPrecisionTab() {
		// Stacks the three screen-layout digit blocks and the precision rows into one content
		// layout.
		LinearLayout linearLayout = createContentLayout();
		// The same LayoutParams instance is passed to all four addView calls below.
		LinearLayout.LayoutParams layoutParams = newLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);

		linearLayout.addView(createDigitsRow("settings.portraitDigits",
				settings.getPortraitSignificandDigits(), settings.getPortraitExponentDigits(), ScreenLayout.PORTRAIT), layoutParams);
		linearLayout.addView(createDigitsRow("settings.landscapeDigits",
				settings.getLandscapeSignificandDigits(), settings.getLandscapeExponentDigits(), ScreenLayout.LANDSCAPE), layoutParams);
		linearLayout.addView(createDigitsRow("settings.expandedDigits",
				settings.getExpandedSignificandDigits(), settings.getExpandedExponentDigits(), ScreenLayout.EXPANDED), layoutParams);
		linearLayout.addView(createPrecisionRows(), layoutParams);

		return linearLayout;
	}

	/* package */ final void updateSeparatorVisibility() {
		// Keeps the grouping separators from equalling the decimal separator. With a decimal
		// point, both point buttons are hidden and both comma buttons shown; with a decimal comma,
		// the reverse.
		boolean isDecimalPoint = decimalPointRB.isChecked();
		thousandSepPointRB.setVisibility(isDecimalPoint ? View.GONE : View.VISIBLE);
		thousandthSepPointRB.setVisibility(isDecimalPoint ? View.GONE : View.VISIBLE);
		thousandSepCommaRB.setVisibility(isDecimalPoint ? View.VISIBLE : View.GONE);
		thousandthSepCommaRB.setVisibility(isDecimalPoint ? View.VISIBLE : View.GONE);
		// A checked button that has just been hidden passes its selection to the visible
		// alternative. For example, switching to a decimal comma while grouping used a comma moves
		// the grouping selection to a point.
		if (isDecimalPoint) {
			if (thousandSepPointRB.isChecked()) {
				thousandSepCommaRB.setChecked(true);
			}
			if (thousandthSepPointRB.isChecked()) {
				thousandthSepCommaRB.setChecked(true);
			}
		}
		else {
			if (thousandSepCommaRB.isChecked()) {
				thousandSepPointRB.setChecked(true);
			}
			if (thousandthSepCommaRB.isChecked()) {
				thousandthSepPointRB.setChecked(true);
			}
		}
	}

	/**
	 * Checks the buttons that match the stored characters, with '\0' mapping to the None buttons.
	 * Every character applySeparators can write is matched here, so a saved selection loads back.
	 * Any other character leaves that group unchecked, or fails the assertion when assertions are
	 * enabled.
	 */
	private void loadSeparatorSelection() {
		switch (settings.getDecimalChar()) {
		case '.':
			decimalPointRB.setChecked(true);
			break;
		case ',':
			decimalCommaRB.setChecked(true);
			break;
		default:
			assert (false): "Neznámý typ separátoru.";
		}

		switch (settings.getGroupChar()) {
		case '\0':
			thousandSepNoneRB.setChecked(true);
			break;
		case ' ':
			thousandSepSpaceRB.setChecked(true);
			break;
		case '.':
			thousandSepPointRB.setChecked(true);
			break;
		case ',':
			thousandSepCommaRB.setChecked(true);
			break;
		case '\'':
			thousandSepApostropheRB.setChecked(true);
			break;
		default:
			assert (false): "Neznámý typ separátoru.";
		}

		switch (settings.getSpaceChar()) {
		case '\0':
			thousandthSepNoneRB.setChecked(true);
			break;
		case ' ':
			thousandthSepSpaceRB.setChecked(true);
			break;
		case '.':
			thousandthSepPointRB.setChecked(true);
			break;
		case ',':
			thousandthSepCommaRB.setChecked(true);
			break;
		case '\'':
			thousandthSepApostropheRB.setChecked(true);
			break;
		default:
			assert (false): "Neznámý typ separátoru.";
		}
	}

	/**
	 * Adds the decimal separator label and a two-button radio group to the given layout.
	 */
	private void addDecimalSepSection(ViewGroup linearLayout) {
		CalculatorActivity activity = AppHolder.getActivity();

		addLabel(linearLayout, "settings.decimalSep");

		decimalSepGroup = new RadioGroup(activity);

		decimalPointRB = new RadioButton(activity);
		enableFocusClick(decimalPointRB);
		// onSaveInstanceState stores this fixed resource id through getCheckedRadioButtonId, so it
		// must stay the same when the dialog is recreated.
		decimalPointRB.setId(R.id.dsPointRB);
		decimalPointRB.setText(Messages.getMessage("settings.decimalSep.point"));
		decimalPointRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		// Only the point button gets an OptionsCheckedChangeListener. Within a RadioGroup,
		// selecting the comma unchecks the point, so the listener sees changes in both directions.
		decimalPointRB.setOnCheckedChangeListener(new OptionsCheckedChangeListener(this));
		decimalSepGroup.addView(decimalPointRB);

		decimalCommaRB = new RadioButton(activity);
		enableFocusClick(decimalCommaRB);
		decimalCommaRB.setId(R.id.dsCommaRB);
		decimalCommaRB.setText(Messages.getMessage("settings.decimalSep.comma"));
		decimalCommaRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		decimalSepGroup.addView(decimalCommaRB);

		linearLayout.addView(decimalSepGroup);
	}

	/**
	 * Adds the integer-part grouping section with five buttons. Its point and comma buttons are
	 * later shown or hidden by updateSeparatorVisibility.
	 */
	private void addThousandSepSection(ViewGroup linearLayout) {
		CalculatorActivity activity = AppHolder.getActivity();

		addLabel(linearLayout, "settings.thousandSep");

		thousandSepGroup = new RadioGroup(activity);
		thousandSepNoneRB = new RadioButton(activity);
		enableFocusClick(thousandSepNoneRB);
		thousandSepNoneRB.setId(R.id.tsNoneRB);
		thousandSepNoneRB.setText(Messages.getMessage("settings.thousandSep.none"));
		thousandSepNoneRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandSepGroup.addView(thousandSepNoneRB);

		thousandSepSpaceRB = new RadioButton(activity);
		enableFocusClick(thousandSepSpaceRB);
		thousandSepSpaceRB.setId(R.id.tsSpaceRB);
		thousandSepSpaceRB.setText(Messages.getMessage("settings.thousandSep.space"));
		thousandSepSpaceRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandSepGroup.addView(thousandSepSpaceRB);

		thousandSepPointRB = new RadioButton(activity);
		enableFocusClick(thousandSepPointRB);
		thousandSepPointRB.setId(R.id.tsPointRB);
		thousandSepPointRB.setText(Messages.getMessage("settings.thousandSep.point"));
		thousandSepPointRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandSepGroup.addView(thousandSepPointRB);

		thousandSepCommaRB = new RadioButton(activity);
		enableFocusClick(thousandSepCommaRB);
		thousandSepCommaRB.setId(R.id.tsCommaRB);
		thousandSepCommaRB.setText(Messages.getMessage("settings.thousandSep.comma"));
		thousandSepCommaRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandSepGroup.addView(thousandSepCommaRB);

		thousandSepApostropheRB = new RadioButton(activity);
		enableFocusClick(thousandSepApostropheRB);
		thousandSepApostropheRB.setId(R.id.tsApostropheRB);
		thousandSepApostropheRB.setText(Messages.getMessage("settings.thousandSep.apostrophe"));
		thousandSepApostropheRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandSepGroup.addView(thousandSepApostropheRB);

		linearLayout.addView(thousandSepGroup);
	}

	/**
	 * Adds the fractional-part grouping section. Its buttons have their own ids, so the bundle can
	 * tell this group's selection from the integer-part group.
	 */
	private void addThousandthSepSection(ViewGroup linearLayout) {
		CalculatorActivity activity = AppHolder.getActivity();

		addLabel(linearLayout, "settings.thousandthSep");

		thousandthSepGroup = new RadioGroup(activity);
		thousandthSepNoneRB = new RadioButton(activity);
		enableFocusClick(thousandthSepNoneRB);
		thousandthSepNoneRB.setId(R.id.thsNoneRB);
		// Button texts reuse the thousandSep message keys; only the section label and the ids
		// differ from the integer-part section.
		thousandthSepNoneRB.setText(Messages.getMessage("settings.thousandSep.none"));
		thousandthSepNoneRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandthSepGroup.addView(thousandthSepNoneRB);

		thousandthSepSpaceRB = new RadioButton(activity);
		enableFocusClick(thousandthSepSpaceRB);
		thousandthSepSpaceRB.setId(R.id.thsSpaceRB);
		thousandthSepSpaceRB.setText(Messages.getMessage("settings.thousandSep.space"));
		thousandthSepSpaceRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandthSepGroup.addView(thousandthSepSpaceRB);

		thousandthSepPointRB = new RadioButton(activity);
		enableFocusClick(thousandthSepPointRB);
		thousandthSepPointRB.setId(R.id.thsPointRB);
		thousandthSepPointRB.setText(Messages.getMessage("settings.thousandSep.point"));
		thousandthSepPointRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandthSepGroup.addView(thousandthSepPointRB);

		thousandthSepCommaRB = new RadioButton(activity);
		enableFocusClick(thousandthSepCommaRB);
		thousandthSepCommaRB.setId(R.id.thsCommaRB);
		thousandthSepCommaRB.setText(Messages.getMessage("settings.thousandSep.comma"));
		thousandthSepCommaRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandthSepGroup.addView(thousandthSepCommaRB);

		thousandthSepApostropheRB = new RadioButton(activity);
		enableFocusClick(thousandthSepApostropheRB);
		thousandthSepApostropheRB.setId(R.id.thsApostropheRB);
		thousandthSepApostropheRB.setText(Messages.getMessage("settings.thousandSep.apostrophe"));
		thousandthSepApostropheRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		thousandthSepGroup.addView(thousandthSepApostropheRB);

		linearLayout.addView(thousandthSepGroup);
	}

	/**
	 * Prepares the "Formatting" tab.
	 * @return the root view of the tab.
	 */
	private View createFormattingTab() {
		// Builds the repeating-decimals checkbox and the three separator sections, then sets up
		// separator visibility and selection from settings.
		CalculatorActivity activity = AppHolder.getActivity();
		LinearLayout linearLayout = createContentLayout();

		addLabel(linearLayout, "settings.repeatingDecimals");

		repeatingDecimalsCheck = new CheckBox(activity);
		enableFocusClick(repeatingDecimalsCheck);
		repeatingDecimalsCheck.setText(Messages.getMessage("settings.repeatingDecimals.show"));
		repeatingDecimalsCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		repeatingDecimalsCheck.setChecked(settings.isRepeatingDecimalsShown());
		linearLayout.addView(repeatingDecimalsCheck);

		addDecimalSepSection(linearLayout);
		addThousandSepSection(linearLayout);
		addThousandthSepSection(linearLayout);

		// Called while no decimal button is checked yet, so the point buttons start visible and
		// the comma buttons hidden. loadSeparatorSelection then checks the stored buttons, and any
		// change to the point button from then on reaches the listener added in
		// addDecimalSepSection.
		updateSeparatorVisibility();
		loadSeparatorSelection();

		return linearLayout;
	}

	/**
	 * Builds the size and separator spinners for one radix under a label keyed "settings." + name.
	 * It preselects the given values by their positions in each adapter and stores the spinners in
	 * the fields that match the radix. The adapters wrap the same arrays that saveSettings
	 * indexes. A radix other than BIN, OCT or HEX builds the views but stores nothing.
	 */
	public void createBaseRow(LinearLayout linearLayout, Radix radix, String name,
			Integer[] sizeOptions, Integer[] sepOptions, int size, int sep) {
		CalculatorActivity activity = AppHolder.getActivity();
		addLabel(linearLayout, "settings." + name);
		TableLayout table = new TableLayout(activity);
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(1, true);

		TableRow row = new TableRow(activity);
		row.setOrientation(TableRow.HORIZONTAL);
		TextView sizeLabel = new TextView(activity);
		sizeLabel.setText(Messages.getMessage("settings.nbase.size"));
		sizeLabel.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row.addView(sizeLabel, 0);
		Spinner sizeSpinner = new Spinner(activity);
		enableFocusClick(sizeSpinner);
		// The adapter receives this dialog, the option array and a message prefix name + ".size",
		// for example "bin.size".
		SettingsSpinnerAdapter binAdapter1 = new SettingsSpinnerAdapter(this,
				activity, sizeOptions, name + ".size");
		binAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeSpinner.setAdapter(binAdapter1);
		// The current value is selected by its position in the adapter, for example a hex size of
		// 16 gives position 2.
		sizeSpinner.setSelection(binAdapter1.getPosition(size));
		row.addView(sizeSpinner, 1);
		table.addView(row);

		row = new TableRow(activity);
		row.setOrientation(TableRow.HORIZONTAL);
		TextView sepLabel = new TextView(activity);
		sepLabel.setText(Messages.getMessage("settings.nbase.sep"));
		sepLabel.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row.addView(sepLabel, 0);
		Spinner sepSpinner = new Spinner(activity);
		enableFocusClick(sepSpinner);
		SettingsSpinnerAdapter binAdapter2 = new SettingsSpinnerAdapter(this,
				activity, sepOptions, name + ".sep");
		binAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sepSpinner.setAdapter(binAdapter2);
		sepSpinner.setSelection(binAdapter2.getPosition(sep));
		row.addView(sepSpinner, 1);
		table.addView(row);

		linearLayout.addView(table);

		// The fields are assigned only after both spinners are attached, so saveSettings and
		// onSaveInstanceState read the spinners for the right radix.
		switch (radix) {
		case BIN:
			binSizeSpinner = sizeSpinner;
			binSepSpinner = sepSpinner;
			break;
		case OCT:
			octSizeSpinner = sizeSpinner;
			octSepSpinner = sepSpinner;
			break;
		case HEX:
			hexSizeSpinner = sizeSpinner;
			hexSepSpinner = sepSpinner;
			break;
		default:
		}
	}

	/**
	 * Builds the spinner rows for binary, octal and hexadecimal. Each row gets its own option
	 * arrays and the current digits and pad values from settings.
	 */
	private View createNBaseTab() {
		LinearLayout linearLayout = createContentLayout();

		createBaseRow(linearLayout, Radix.BIN, "bin", binSizeOptions, binSepOptions, settings.getBinDigits(), settings.getBinPad());
		createBaseRow(linearLayout, Radix.OCT, "oct", octSizeOptions, octSepOptions, settings.getOctDigits(), settings.getOctPad());
		createBaseRow(linearLayout, Radix.HEX, "hex", hexSizeOptions, hexSepOptions, settings.getHexDigits(), settings.getHexPad());

		return linearLayout;
	}

	/**
	 * Adds a label and the portrait and landscape full-screen checkboxes, each initialized from
	 * settings.
	 */
	private void addFullScreenOptions(LinearLayout linearLayout) {
		CalculatorActivity activity = AppHolder.getActivity();
		addLabel(linearLayout, "settings.fullScreen");

		fullScreenPortraitCheck = new CheckBox(activity);
		enableFocusClick(fullScreenPortraitCheck);
		fullScreenPortraitCheck.setText(Messages.getMessage("settings.fullScreen.portrait"));
		fullScreenPortraitCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		fullScreenPortraitCheck.setChecked(settings.isFullScreenPortrait());
		linearLayout.addView(fullScreenPortraitCheck);

		fullScreenLandscapeCheck = new CheckBox(activity);
		enableFocusClick(fullScreenLandscapeCheck);
		fullScreenLandscapeCheck.setText(Messages.getMessage("settings.fullScreen.landscape"));
		fullScreenLandscapeCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		fullScreenLandscapeCheck.setChecked(settings.isFullScreenLandscape());
		linearLayout.addView(fullScreenLandscapeCheck);
	}

	/**
	 * Checks the haptic button that matches the stored mode; an unknown mode leaves the group
	 * unchecked.
	 */
	private void loadHapticSelection() {
		switch (settings.getHapticFeedback()) {
		case NEVER:
			hapticNeverRB.setChecked(true);
			break;
		case SYSTEM_SETTING:
			hapticSystemSettingRB.setChecked(true);
			break;
		case ALWAYS:
			hapticAlwaysRB.setChecked(true);
			break;
		default:
			assert (false): "Neznámý typ haptického feedbacku.";
		}
	}

	/**
	 * Builds the haptic section with buttons in the order Always, System setting, Never. The
	 * stored mode is checked before the group is attached to the layout.
	 */
	private void addHapticSection(LinearLayout linearLayout) {
		CalculatorActivity activity = AppHolder.getActivity();

		addLabel(linearLayout, "settings.hapticFeedback");
		hapticFeedbackGroup = new RadioGroup(activity);

		hapticAlwaysRB = new RadioButton(activity);
		enableFocusClick(hapticAlwaysRB);
		hapticAlwaysRB.setId(R.id.hfAlwaysRB);
		hapticAlwaysRB.setText(Messages.getMessage("settings.hapticFeedback.always"));
		hapticAlwaysRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		hapticFeedbackGroup.addView(hapticAlwaysRB);

		hapticSystemSettingRB = new RadioButton(activity);
		enableFocusClick(hapticSystemSettingRB);
		hapticSystemSettingRB.setId(R.id.hfSystemSettingRB);
		hapticSystemSettingRB.setText(Messages.getMessage("settings.hapticFeedback.systemSetting"));
		hapticSystemSettingRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		hapticFeedbackGroup.addView(hapticSystemSettingRB);

		hapticNeverRB = new RadioButton(activity);
		enableFocusClick(hapticNeverRB);
		hapticNeverRB.setId(R.id.hfNeverRB);
		hapticNeverRB.setText(Messages.getMessage("settings.hapticFeedback.never"));
		hapticNeverRB.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		hapticFeedbackGroup.addView(hapticNeverRB);

		// This must come after all three buttons are created, because it checks one of them.
		loadHapticSelection();

		linearLayout.addView(hapticFeedbackGroup);
	}

	/**
	 * Adds the long-click checkbox, which is checked only when the stored modifier is SHIFT.
	 */
	private void addLongClickSection(LinearLayout linearLayout) {
		CalculatorActivity activity = AppHolder.getActivity();

		addLabel(linearLayout, "settings.longClick");
		longClickShiftCheck = new CheckBox(activity);
		enableFocusClick(longClickShiftCheck);
		longClickShiftCheck.setText(Messages.getMessage("settings.longClick.shift"));
		longClickShiftCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		longClickShiftCheck.setChecked(settings.getModifier() == KeyModifier.SHIFT);

		linearLayout.addView(longClickShiftCheck);
	}

	/**
	 * Adds the history size field and the two history checkboxes, all filled from settings.
	 */
	private void addResultHistorySection(LinearLayout linearLayout) {
		CalculatorActivity activity = AppHolder.getActivity();
		addLabel(linearLayout, "settings.resultHistory");

		TableLayout table = new TableLayout(activity);
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(1, true);

		TableRow row = new TableRow(activity);
		TextView sizeLabel = new TextView(activity);
		sizeLabel.setText(Messages.getMessage("settings.maxResultHistorySize"));
		sizeLabel.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row.addView(sizeLabel, 0);

		maxResultHistorySizeField = new EditText(activity);
		// A history size of -1 is shown as empty text, and saveSettings turns empty text back into
		// -1.
		String value = settings.getHistorySize() != -1 ?
				String.valueOf(settings.getHistorySize()) : "";
		maxResultHistorySizeField.setText(String.valueOf(value));
		maxResultHistorySizeField.setInputType(InputType.TYPE_CLASS_NUMBER);
		row.addView(maxResultHistorySizeField, 1);
		table.addView(row);

		linearLayout.addView(table);

		storePartialResultsCheck = new CheckBox(activity);
		enableFocusClick(storePartialResultsCheck);
		storePartialResultsCheck.setText(Messages.getMessage("settings.storePartialResults"));
		storePartialResultsCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		storePartialResultsCheck.setChecked(settings.isStorePartialResults());
		linearLayout.addView(storePartialResultsCheck);

		removeDuplicatesCheck = new CheckBox(activity);
		enableFocusClick(removeDuplicatesCheck);
		removeDuplicatesCheck.setText(Messages.getMessage("settings.removeDuplicates"));
		removeDuplicatesCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		removeDuplicatesCheck.setChecked(settings.isRemoveDuplicates());
		linearLayout.addView(removeDuplicatesCheck);
	}

	/**
	 * Builds the miscellaneous section: full screen, haptic feedback, long click and result
	 * history, in that order.
	 */
	private View createMiscTab() {
		LinearLayout linearLayout = createContentLayout();

		addFullScreenOptions(linearLayout);
		addHapticSection(linearLayout);
		addLongClickSection(linearLayout);
		addResultHistorySection(linearLayout);

		return linearLayout;
	}

	// === end section: creating GUI ===


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Settings2 is fetched each time the dialog is built, and every section builder below
		// reads it, so this assignment must come before them.
		CalculatorActivity activity = AppHolder.getActivity();
		settings = Settings2.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("settings.title"));

		// layout of the dialog
		ScrollView scrollView = new ScrollView(activity);
		// All four sections are stacked in one vertical layout inside a ScrollView, each preceded
		// by a header.
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		addSectionHeader(linearLayout, "settings.precisionTab", true);
		linearLayout.addView(createPrecisionTab());

		addSectionHeader(linearLayout, "settings.formattingTab", false);
		linearLayout.addView(createFormattingTab());

		addSectionHeader(linearLayout, "settings.nBaseTab", false);
		linearLayout.addView(createNBaseTab());

		addSectionHeader(linearLayout, "settings.miscelaneousTab", false);
		linearLayout.addView(createMiscTab());

		scrollView.addView(linearLayout);

		builder.setView(scrollView);
		// The three buttons are created with null listeners. The OptionsShowListener attached
		// after create receives this dialog and the alert.
		builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), null);
		builder.setNeutralButton(Messages.getMessage("dialog.defaultButton"), null);

		// Set once every widget field has been assigned, which lets onSaveInstanceState read the
		// widgets from then on.
		dialogCreated = true;
		AlertDialog alert = builder.create();
		alert.setOnShowListener(new OptionsShowListener(this, alert));

		// The restores run last because each one needs a widget field that the builders above have
		// just assigned. The keys must match the ones written in onSaveInstanceState.
		restoreText(savedInstanceState, portraitSignificandField, "settings.portrait.significand_digits");
		restoreText(savedInstanceState, portraitExponentField, "settings.portrait.exponent_digits");
		restoreText(savedInstanceState, landscapeSignificandField, "settings.landscape.significand_digits");
		restoreText(savedInstanceState, landscapeExponentField, "settings.landscape.exponent_digits");
		restoreText(savedInstanceState, expandedSignificandField, "settings.expanded.significand_digits");
		restoreText(savedInstanceState, expandedExponentField, "settings.expanded.exponent_digits");
		restoreText(savedInstanceState, fixPrecisionField, "settings.fix_precision");
		restoreText(savedInstanceState, sciPrecisionField, "settings.sci_precision");
		restoreText(savedInstanceState, engPrecisionField, "settings.eng_precision");
		restoreCheck(savedInstanceState, repeatingDecimalsCheck, "settings.markRepetend");
		restoreRadio(savedInstanceState, decimalSepGroup, "settings.decimalSep");
		restoreRadio(savedInstanceState, thousandSepGroup, "settings.thousandSep");
		restoreRadio(savedInstanceState, thousandthSepGroup, "settings.thousandthSep");
		restoreSpinner(savedInstanceState, binSizeSpinner, "settings.bin.size");
		restoreSpinner(savedInstanceState, binSepSpinner, "settings.bin.sep");
		restoreSpinner(savedInstanceState, octSizeSpinner, "settings.oct.size");
		restoreSpinner(savedInstanceState, octSepSpinner, "settings.oct.sep");
		restoreSpinner(savedInstanceState, hexSizeSpinner, "settings.hex.size");
		restoreSpinner(savedInstanceState, hexSepSpinner, "settings.hex.sep");
		restoreCheck(savedInstanceState, fullScreenPortraitCheck, "settings.fullScreenPortrait");
		restoreCheck(savedInstanceState, fullScreenLandscapeCheck, "settings.fullScreenLandscape");
		restoreRadio(savedInstanceState, hapticFeedbackGroup, "settings.hapticFeedback");
		restoreCheck(savedInstanceState, longClickShiftCheck, "settings.longClickShift");
		restoreText(savedInstanceState, maxResultHistorySizeField, "settings.maxResultHistorySizeField");
		restoreCheck(savedInstanceState, storePartialResultsCheck, "settings.storePartialResults");
		restoreCheck(savedInstanceState, removeDuplicatesCheck, "settings.removeDuplicates");

		return alert;
	}

	@Override
	public void onSaveInstanceState(Bundle outData) {
		// Writes the text, check state, checked radio id or spinner position of every widget under
		// the keys onCreateDialog restores from. The whole block, including the super call, is
		// skipped until the dialog has been created, because the widget fields are null before
		// then.
		if (outData != null && dialogCreated) {
			outData.putString("settings.portrait.significand_digits", portraitSignificandField.getText().toString());
			outData.putString("settings.portrait.exponent_digits", portraitExponentField.getText().toString());
			outData.putString("settings.landscape.significand_digits", landscapeSignificandField.getText().toString());
			outData.putString("settings.landscape.exponent_digits", landscapeExponentField.getText().toString());
			outData.putString("settings.expanded.significand_digits", expandedSignificandField.getText().toString());
			outData.putString("settings.expanded.exponent_digits", expandedExponentField.getText().toString());
			outData.putString("settings.fix_precision", fixPrecisionField.getText().toString());
			outData.putString("settings.sci_precision", sciPrecisionField.getText().toString());
			outData.putString("settings.eng_precision", engPrecisionField.getText().toString());
			outData.putBoolean("settings.markRepetend", repeatingDecimalsCheck.isChecked());
			// Radio groups are saved as the checked button's resource id, so the ids set on the
			// buttons must stay fixed. getCheckedRadioButtonId gives -1 when nothing is checked.
			outData.putInt("settings.decimalSep", decimalSepGroup.getCheckedRadioButtonId());
			outData.putInt("settings.thousandSep", thousandSepGroup.getCheckedRadioButtonId());
			outData.putInt("settings.thousandthSep", thousandthSepGroup.getCheckedRadioButtonId());
			// Spinners are saved by position rather than value, so the option arrays must keep the
			// same order between saving and restoring.
			outData.putInt("settings.bin.size", binSizeSpinner.getSelectedItemPosition());
			outData.putInt("settings.bin.sep", binSepSpinner.getSelectedItemPosition());
			outData.putInt("settings.oct.size", octSizeSpinner.getSelectedItemPosition());
			outData.putInt("settings.oct.sep", octSepSpinner.getSelectedItemPosition());
			outData.putInt("settings.hex.size", hexSizeSpinner.getSelectedItemPosition());
			outData.putInt("settings.hex.sep", hexSepSpinner.getSelectedItemPosition());
			outData.putBoolean("settings.fullScreenPortrait", fullScreenPortraitCheck.isChecked());
			outData.putBoolean("settings.fullScreenLandscape", fullScreenLandscapeCheck.isChecked());
			outData.putInt("settings.hapticFeedback", hapticFeedbackGroup.getCheckedRadioButtonId());
			outData.putBoolean("settings.longClickShift", longClickShiftCheck.isChecked());
			outData.putString("settings.maxResultHistorySizeField", maxResultHistorySizeField.getText().toString());
			outData.putBoolean("settings.storePartialResults", storePartialResultsCheck.isChecked());
			outData.putBoolean("settings.removeDuplicates", removeDuplicatesCheck.isChecked());

			super.onSaveInstanceState(outData);
		}
	}
}
