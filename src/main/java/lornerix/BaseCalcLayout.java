package lornerix;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseCalcLayout extends LinearLayout {
	/**
	 * Left null here; subclasses must assign it before getMenuButton is used, or the menu popup
	 * has no anchor.
	 */
	protected CalcButton2 menuButton;

	public BaseCalcLayout(Context context) {
		super(context);
	}

	/** Returns the button that shall be used as root for the menu popup. */
	public CalcButton2 getMenuButton() {
		return menuButton;
	}

	/** Updates the whole layout. */
	public abstract void refreshLayout();
}
