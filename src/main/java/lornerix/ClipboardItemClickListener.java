/*
 * Forwards a click on a clipboard list row to the dialog's applyAction for that row's position.
 */
package lornerix;

import android.view.View;
import android.widget.AdapterView;

class ClipboardItemClickListener implements AdapterView.OnItemClickListener {
	final ClipboardDialog dialog;

	ClipboardItemClickListener(ClipboardDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ClipboardDialog.applyActionFor(dialog, position);
	}
}
