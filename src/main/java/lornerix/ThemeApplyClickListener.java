/*
 * Passes the theme pager's current page index to the theme dialog's selection handler when OK is
 * clicked.
 */
package lornerix;

import android.view.View;

class ThemeApplyClickListener implements View.OnClickListener {
	final ThemeShowListener owner;
	
	ThemeApplyClickListener(ThemeShowListener owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.owner.onThemeSelected(owner.owner.themePager.getCurrentItem());
	}
}
