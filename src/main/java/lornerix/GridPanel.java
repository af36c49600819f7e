package lornerix;

import android.content.Context;
import android.widget.GridLayout;

/**
 * Grid that the button groups are laid out in; cells are placed with {@link GridParams}.
 */
public class GridPanel extends GridLayout {

	public GridPanel(Context context) {
		super(context);
	}

	/**
	 * A one-cell spec at the given index, stretched by the given alignment.
	 */
	public static Spec alignedSpec(int start, Alignment alignment) {
		return spec(start, alignment);
	}
}
