/*
 * Builds the display-mode dialog, with radio buttons for pocket, compact and expanded layouts, an
 * expression-view checkbox and a text naming the devices the chosen mode suits. onCreateDialog
 * loads settings, builds the content, restores saved widget state and fills the suitability text.
 * ViewModeShowListener attaches the OK and Cancel handlers after show. OK turns the checked button
 * into a ScreenLayout and hands it, with the checkbox value, to the calculator. The checked radio
 * ID and the checkbox state go into the bundle, so a recreated dialog keeps the unconfirmed
 * choice.
 */
package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;
import cz.syredex.R;

/**
 * Nastavení módů displeje.
 * 
 */
public class ViewModeDialog extends CalcDialogBase {
	/**
	 * Skupina módu zobrazení.
	 */
	private RadioGroup modeGroup;
	
	/**
	 * Přepínač kapesního zobrazení.
	 */
	private RadioButton pocketButton;
	
	/**
	 * Přepínač kompaktního zobrazení.
	 */
	private RadioButton compactButton;
	
	/**
	 * Přepínač rozšířeného zobrazení.
	 */
	private RadioButton expandedButton;
	
	/**
	 * Textové políčko komu je zobrazení vhodné.
	 */
	private TextView suitableForText;
	
	/**
	 * Zaškrtávací políčko nastavení zobrazení výrazů.
	 */
	private CheckBox expressionCheckBox;
	
	/**
	 * Nastavení aplikace.
	 */
	private Settings2 settings;
	
	/**
	 * Metoda získá klíč textové zprávy.
	 * @return klíč textové zprávy
	 */
	private String getSuitableForKey() {
		// Picks the message key from whichever mode button is checked. With none checked the key
		// stays null, and the assertion fires only when assertions are enabled.
		String key = null;
		
		if (pocketButton.isChecked()) key = "viewMode.suitableFor.smallMobile";
		else if (compactButton.isChecked()) key = "viewMode.suitableFor.mobile";
		else if (expandedButton.isChecked()) key = "viewMode.suitableFor.tablet";
		else { assert false : "Není vybrán žádný typ zobrazení."; }
		
		return key;
	}
	
	/**
	 * Metoda nastaví vybraný mód zobrazení.
	 */
	final void applyViewMode() {
		// Získání hodnoty uživatele a její uložení
		ScreenLayout screenLayout = null;
		
		// Compact has no layout of its own. It becomes PORTRAIT or LANDSCAPE by the current
		// orientation, so choosing compact while the device is held sideways stores LANDSCAPE.
		if (pocketButton.isChecked()) {
			screenLayout = ScreenLayout.POCKET;
		} else if (compactButton.isChecked()) {
			boolean portrait = AppHolder.isPortrait();
			
			if (portrait) screenLayout = ScreenLayout.PORTRAIT;
			else screenLayout = ScreenLayout.LANDSCAPE;
		} else if (expandedButton.isChecked()) {
			screenLayout = ScreenLayout.EXPANDED;
		} else {
			// If no button is checked and assertions are off, EXPANDED is used, so setMode never
			// gets null.
			assert false : "Není vybrán žádný typ zobrazení.";
			screenLayout = ScreenLayout.EXPANDED;
		}
		
		boolean enhanced = expressionCheckBox.isChecked();
		AppHolder.getCalculator().setMode(screenLayout, enhanced);
		
		// Closing here is needed because the OK button's replaced click handler no longer
		// dismisses the dialog by itself.
		closeDialog();
	}
	
	/**
	 * Metoda dialog zavře zrušením nastavení.
	 */
	final void onCancel() {
		closeDialog();
	}
	
	/**
	 * Metoda aktualizuje vhodnost nastaveného módu.
	 */
	final void updateSuitableFor() {
		// Called on every checked change and once from onCreateDialog. It requires suitableForText
		// to exist already.
		String key = getSuitableForKey();
		suitableForText.setText(Messages.getMessage(key));
	}
	
	/**
	 * Metoda vytvoří nastavení módu.
	 * @param mainLayout hlavní rozložení
	 */
	private void buildModeSection(ViewGroup mainLayout) {
		// Získání dat
		CalculatorActivity ctx = AppHolder.getActivity();
		
		// Label
		addLabel(mainLayout, "viewMode.title");
		
		// Typy zobrazení
		modeGroup = new RadioGroup(ctx);
		
		// Each button gets a fixed ID, so the group's checked ID can be saved in
		// onSaveInstanceState and matched after recreation.
		pocketButton = new RadioButton(ctx);
		pocketButton.setId(R.id.vmPocketRB);
		pocketButton.setText(Messages.getMessage("viewMode.pocket"));
		pocketButton.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		modeGroup.addView(pocketButton);
		
		compactButton = new RadioButton(ctx); 
		compactButton.setId(R.id.vmCompactRB);
		compactButton.setText(Messages.getMessage("viewMode.compact"));
		compactButton.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		modeGroup.addView(compactButton);
		
		expandedButton = new RadioButton(ctx);
		expandedButton.setId(R.id.vmExpandedRB);
		expandedButton.setText(Messages.getMessage("viewMode.expanded"));
		expandedButton.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		modeGroup.addView(expandedButton);
		
		// Nastavení aktuálního módu pro zobrazení
		ScreenLayout layout = settings.getLayout();
		
		// PORTRAIT and LANDSCAPE both show as compact, matching applyViewMode. Confirming without
		// changes can therefore switch between them if the orientation has changed.
		switch (layout) {
		case POCKET:
			pocketButton.setChecked(true);
			break;
		case PORTRAIT:
		case LANDSCAPE:
			compactButton.setChecked(true);
			break;
		case EXPANDED:
			expandedButton.setChecked(true);
			break;
		}
		
		// Posluchače
		ViewModeCheckedChangeListener checkedListener = new ViewModeCheckedChangeListener(this);
		// Listeners are attached after the initial check, so setChecked cannot call
		// updateSuitableFor before buildSuitableSection creates suitableForText.
		pocketButton.setOnCheckedChangeListener(checkedListener);
		compactButton.setOnCheckedChangeListener(checkedListener);
		expandedButton.setOnCheckedChangeListener(checkedListener);
		
		// Vkládání
		mainLayout.addView(modeGroup);
		
		// Mezera
		int pad = (int) AppHolder.dpToPx(15);
		
		FrameLayout frame = new FrameLayout(ctx);
		frame.setPadding(0, pad, 0, 0);
		mainLayout.addView(frame);
		
		// Zobrazení výrazů
		expressionCheckBox = new CheckBox(ctx);
		expressionCheckBox.setText(Messages.getMessage("viewMode.expressionView"));
		expressionCheckBox.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		expressionCheckBox.setChecked(settings.isEnhanced());
		
		// Without demo or pro status, the checkbox is added wrapped by wrapWithProLabel instead of
		// on its own.
		if (AppState.isDemoOrPro())
			mainLayout.addView(expressionCheckBox);
		else
			mainLayout.addView(wrapWithProLabel(expressionCheckBox));
	}
	
	/**
	 * Metoda vytvoří sekci s tím, komu je zobrazení vhodné.
	 * @param mainLayout hlavní rozložení
	 */
	private void buildSuitableSection(ViewGroup mainLayout) {
		// Data
		CalculatorActivity ctx = AppHolder.getActivity();
		
		// Label
		addLabel(mainLayout, "viewMode.suitableFor");
		
		// Text hodnoty
		suitableForText = new TextView(ctx);
		suitableForText.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		mainLayout.addView(suitableForText);
	}
	
	/**
	 * Metoda vytvoří pohled s rozložením obsahu.
	 * @return obsah
	 */
	private View buildContent() {
		// Sections are added in display order, with the mode choices above the suitability text.
		LinearLayout mainLayout = createContentLayout();
		buildModeSection(mainLayout);
		buildSuitableSection(mainLayout);
		return mainLayout;
	}
	
	/**
	 * Metoda vytvoří dialog.
	 * @param savedInstanceState obsah kufříku obsahující data
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Získání dat
		CalculatorActivity ctx = AppHolder.getActivity();
		// Stored in a field before buildContent, because buildModeSection reads the current layout
		// and the expression flag from it.
		settings = Settings2.getInstance();
		
		// Kostra dialogu
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(Messages.getMessage("viewMode.title"));
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Obsah dialogu
		ScrollView scroller = new ScrollView(ctx);
		scroller.addView(buildContent());
		layout.addView(scroller);
		
		// Vkládání prvků
		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setWeightSum(2);
		
		layout.addView(buttons);
		
		// Zobrazení
		alert.setView(layout);
		// No listeners are given here. ViewModeShowListener installs the real handlers after show,
		// when getButton can return the buttons.
		alert.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
		alert.setNegativeButton(Messages.getMessage("dialog.cancelButton"), null);
		
		AlertDialog dialog = alert.create();
		dialog.setOnShowListener(new ViewModeShowListener(this, dialog));
		
		// Runs after buildContent, so modeGroup and expressionCheckBox exist when the saved values
		// are handed to the restore helpers.
		restoreRadio(savedInstanceState, modeGroup, "viewMode.mode");	
		restoreCheck(savedInstanceState, expressionCheckBox, "viewMode.viewExpression");
		// Needed because the initial setChecked ran before the listeners were attached, which
		// would otherwise leave the text empty.
		updateSuitableFor();
		
		return dialog;		
	}
	
	/**
	 * Metoda uloží data z dialogu do kufříku.
	 * @param savedInstanceState obsah kufříku
	 */	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// Saves the checked radio ID, which is meaningful only because buildModeSection gave
			// each button an ID.
			savedInstanceState.putInt("viewMode.mode", modeGroup.getCheckedRadioButtonId());
			savedInstanceState.putBoolean("viewMode.viewExpression", expressionCheckBox.isChecked());
			super.onSaveInstanceState(savedInstanceState);
		}
	}
}
