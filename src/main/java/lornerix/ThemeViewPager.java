package lornerix;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the theme dialog: one page per registered theme, filled by ThemePagerAdapter.
 */
public class ThemeViewPager extends ViewPager {

	public ThemeViewPager(Context context) {
		super(context);
	}
}
