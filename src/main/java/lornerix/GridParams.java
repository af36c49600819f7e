package lornerix;

import android.widget.GridLayout;

/**
 * Cell of a {@link GridPanel}: the two specs are handed on as GridLayout's row and column specs.
 */
public class GridParams extends GridLayout.LayoutParams {

	public GridParams(GridLayout.Spec first, GridLayout.Spec second) {
		super(first, second);
	}
}
