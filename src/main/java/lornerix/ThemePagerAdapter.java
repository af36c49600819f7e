package lornerix;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cz.syredex.CalculatorActivity;

import java.util.List;

/**
 * Třída pro naplnění pohledu se seznamem barevných stylů.
 * 
 */
public class ThemePagerAdapter extends PagerAdapter {
	/**
	 * Provozovatel metody.
	 */
	final ThemeDialog owner;
	
	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 */
	public ThemePagerAdapter(ThemeDialog owner) {
		this.owner = owner;
	}
	
	/** 
	 * Metoda vrací počet stránek.
	 * @return počet přidaných stránek
	 */
	@Override
	public int getCount() {
		List<StyledNodeBase> themes = ThemeRegistry.getThemes();
		// The page count always follows the registry, so positions match
		// ThemeDialog.onThemeSelected.
		return themes.size();
	}

	/**
	 * Metoda ověřuje vazbu pohledu a objektu.
	 * @param view pohled
	 * @param object instance objektu, která reprezentuje přidanou stránku
	 * @return existuje vazba
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its root view, as returned from instantiateItem.
		return view == (View) object;
	}
	
	/**
	 * Metoda vrací instanci objektu, která reprezentuje přidanou stránku v barevných stylech.
	 * @param container kontejner
	 * @param position pozice zobrazení
	 * @return objekt reprezentující přidanou stránku
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CalculatorActivity ctx = AppHolder.getActivity();
		StyledNodeBase theme = (StyledNodeBase) ThemeRegistry.getThemes().get(position);
		
		// Hlavní kontejner
		LinearLayout mainLayout = new LinearLayout(ctx);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Název daného motivu
		TextView textView = new TextView(ctx);
		textView.setText(Messages.getMessage(theme.getText()));
		textView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		
		int pad = (int) AppHolder.dpToPx(10);
		textView.setPadding(0, pad, 0, pad);
		textView.setGravity(Gravity.CENTER);
		
		// Zobrazení motivu
		if (theme.isVisible() || AppState.isDemoOrPro()) {
			mainLayout.addView(
					textView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			LinearLayout wrapper = owner.wrapWithProLabel(textView);
			wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
			mainLayout.addView(wrapper, params);
		}
		
		// Náhled motivu
		LinearLayout imageLayout = new LinearLayout(ctx);
		int imagePad = (int) AppHolder.dpToPx(10);
		imageLayout.setPadding(imagePad, imagePad, imagePad, imagePad);
		imageLayout.setBackgroundColor(0xFFA0A0A0);
		
		ImageView imageView = new ImageView(ctx);
		
		// Nastavení obrázku náhledu
		imageView.setImageResource(theme.getPriority());
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// Vložení do kontejneru
		imageLayout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.addView(imageLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The page has to be added to the container here; the pager does not add it by itself.
		container.addView(mainLayout);
		
		return mainLayout;
	}
	
	/**
	 * Metoda smaže instanci objektu, která odpovídá položce.
	 * @param container kontejner
	 * @param position poloha položky
	 * @param object instance objektu
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
