package lornerix;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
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

	/** Size of the panel at scale 1, from the theme's button and gap sizes. */
	public abstract Point getMinimumSize();

	/** The key that converts angle units (DRG), anchor of the angle unit menu; null if none. */
	public CalcButton2 getAngleUnitConversionButton() {
		return findButton(this, Value.TO_DRG);
	}

	private static CalcButton2 findButton(View view, Value command) {
		if (view instanceof CalcButton2 && ((CalcButton2)view).getCommand() == command) {
			return (CalcButton2)view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				CalcButton2 found = findButton(((ViewGroup)view).getChildAt(i), command);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
