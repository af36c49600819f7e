package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import android.core.CirclePageIndicator;

import cz.syredex.CalculatorActivity;
import cz.syredex.R;

/**
 * Nastavení používaného barevného stylu.
 * 
 */
public class ThemeDialog extends CalcDialogBase {
	/**
	 * Zobrazovač stránek. 
	 */
	ThemeViewPager themePager;
	
	/**
	 * Metoda nastavuje vybraný barevný styl.
	 * @param pos pozice vybraného stylu
	 */
	public void onThemeSelected(int pos) {
		// pos indexes ThemeRegistry.getThemes(), the same list the pager adapter shows.
		StyledNodeBase node = (StyledNodeBase) ThemeRegistry.getThemes().get(pos);
		
		// Pokud je vybraný styl zamknutý, dej o tom uživateli vědět
		if(!node.isVisible() && !AppState.isDemoOrPro()) {
			// A locked theme is not applied; this dialog closes first, then the upgrade dialog
			// opens.
			closeDialog();
			showUpgradeDialog();
		} else {
			// Nastavení
			Settings2 settings = Settings2.getInstance();
			// The profile name is saved before applyTheme so that the controller applies the new
			// theme.
			settings.setProfileName(node.getName());
			AppHolder.getCalculator().applyTheme();
			closeDialog();
		}
	}
	
	/**
	 * Metoda vytvoří dialog.
	 * @param savedInstanceState obsah kufříku obsahující data
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Získání dat
		CalculatorActivity ctx = AppHolder.getActivity();
		
		// Kostra dialogu
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(Messages.getMessage("theme.title"));
		
		ScrollView scroller = new ScrollView(ctx);
		
		// Vnitřní element dialogu
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		themePager = new ThemeViewPager(ctx);
		// A fixed id lets the pager take part in saving and restoring view state.
		themePager.setId(R.id.themeDialogVP);
		themePager.setAdapter(new ThemePagerAdapter(this));
		
		Settings2 navCtxt = Settings2.getInstance();
		int currTheme = ThemeRegistry.indexOfTheme(navCtxt.getProfileName());
		themePager.setCurrentItem(currTheme);
		
		// Nastavení velikosti
		Point r = AppHolder.getScreenSize(true);
		// The pager gets 60 % of the display height, e.g. 1280 px tall gives 768 px.
		int themeHeight = (int) (r.y * 0.6f);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, themeHeight);
		
		layout.addView(themePager, params);
		
		// Indikátory stránky
		CirclePageIndicator indicator = new CirclePageIndicator(ctx);
		indicator.setViewPager(themePager);
		indicator.setFillColor(getResources().getColor(R.color.extra_dark_gray));
		
		int indicatorPad = (int) AppHolder.dpToPx(12);
		indicator.setPadding(0, indicatorPad, 0, indicatorPad);
		indicator.setRadius(AppHolder.dpToPx(6));
		indicator.setStrokeWidth(AppHolder.dpToPx(2));
		layout.addView(indicator);
		
		scroller.addView(layout);
		
		// Zobrazení
		alert.setView(scroller);
		// The listener is null here; the real OK handler is set in ThemeShowListener so it can
		// read the current pager page.
		alert.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
		alert.setNegativeButton(Messages.getMessage("dialog.cancelButton"), new ThemeCancelClickListener(this));
		
		// Restoring has to happen after themePager is created, because restoreState uses it.
		if (savedInstanceState != null)
			restoreState(savedInstanceState);
		
		// Zobrazení dialogu
		AlertDialog dialog = alert.create();		
		dialog.setOnShowListener(new ThemeShowListener(this, dialog));
		return dialog;
	}
	
	/** 
	 * Metoda provede obnovu uloženého stavu dialogu.
	 * @param savedInstanceState uložený stav
	 */
	public void restoreState(Bundle savedInstanceState)
	{
		// -1 means nothing was saved, so the page chosen from the current theme is kept.
		int pageId = savedInstanceState.getInt("td.currentThemeIndex", -1);
		if (pageId != -1) themePager.setCurrentItem(pageId);
	}
	
	/**
	 * Metoda uloží data z dialogu do kufříku.
	 * @param savedInstanceState obsah kufříku
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// themePager is null until onCreateDialog has run, so nothing is saved before then.
		if (savedInstanceState != null && themePager != null) {
			int id = themePager.getCurrentItem();
			savedInstanceState.putInt("td.currentThemeIndex", id);
		}
	}
	
	/**
	 * Metoda zobrazí dialog s konstatováním, že pro zobrazení stylu musí uživatel provést inaplikaci.
	 */
	private void showUpgradeDialog() {
		// Dialog
		UpgradeDialog dialog = new UpgradeDialog();
		dialog.setMessage(Messages.getMessage("theme.upgradeMessage"));
		dialog.showDialog("theme.upgrade");
	}
}
