/*
 * Passes a click on a constants row to selectConstant, which enters that constant's value and
 * closes the dialog.
 */
package lornerix;

import android.view.View;
import android.widget.AdapterView;

class ConstantClickListener implements AdapterView.OnItemClickListener {
	final ConstantDialog dialog;

	ConstantClickListener(ConstantDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		dialog.selectConstant(position);
	}
}
