/*
 * Passes a click on a group row to ConstantDialog.showGroupFor, which swaps the dialog to that
 * group's constants.
 */
package lornerix;

import android.view.View;
import android.widget.AdapterView;

class ConstantGroupClickListener implements AdapterView.OnItemClickListener {
	final ConstantDialog dialog;

	ConstantGroupClickListener(ConstantDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ConstantDialog.showGroupFor(dialog, position);
	}
}
