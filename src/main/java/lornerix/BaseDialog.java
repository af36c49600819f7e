package lornerix;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment hosted by the calculator activity; the dialogs build their content in
 * onCreateDialog.
 */
public class BaseDialog extends DialogFragment {

	/**
	 * Shows this dialog in the calculator activity under the given fragment tag.
	 */
	public void showDialog(String tag) {
		show(AppHolder.getActivity().getSupportFragmentManager(), tag);
	}
}
