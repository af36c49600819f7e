/*
 * Runs the dialog's action for a fixed row index when its display is tapped, and reports the tap
 * as handled.
 */
package lornerix;

import android.view.MotionEvent;

class ClipboardPasteListener implements SingleTapUpListener {
	final ClipboardDialog dialog;
	final int index;
	ClipboardPasteListener(ClipboardDialog dialog, int index) {
		this.dialog = dialog;
		this.index = index;
	}
	@Override
	public boolean onTap(MotionEvent e) {
		ClipboardDialog.applyActionFor(dialog, index);
		return true;
	}
}
