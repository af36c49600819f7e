package lornerix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Helper class for copying from / pasting to clipboard.
 */
public class ClipboardHelper {

	/**
	 * Returns the current displayed value to copy.
	 */
	public static String getCopiedValue() {
		// Returns null when the display cannot be read, because the CalcException is swallowed;
		// callers must handle null.
		String copied = null;
		Calculator calc = AppHolder.getCalculator();
		try {
			copied = calc.getDisplayValue();
		} catch (CalcException e) {
		}
		return copied;
	}

	/**
	 * Returns the full data to copy from the display. If the current display is
	 * a result, it will copy not only the number but also the expression.
	 */
	public static String getCopiedValueFull() {
		String copied = null;
		Calculator calc = AppHolder.getCalculator();
		try {
			copied = calc.getFullDisplay();
		} catch (CalcException e) {
		}
		return copied;
	}

	public static void copyText(String text) {
		ClipboardManager clipboard = (ClipboardManager) AppHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// The label is only a description shown by the system; the text argument is what gets
		// pasted.
		ClipData clip = ClipData.newPlainText("HiPER Calc Data", text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Pastes and parses the clip's content into a number.
	 *
	 * @param defaultRadix
	 *            used default radix, if none is specified via the text
	 * @return null, if paste failed or no valid clip data was found
	 */
	public static NumberText pasteParsed(Radix defaultRadix) {
		String clipDataString = null;
		ClipboardManager clipboard = (ClipboardManager) AppHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipboard.getPrimaryClip();
		// Only the first clip item is read; any further items are ignored.
		ClipData.Item clipItem = (clipData != null) ? clipData.getItemAt(0) : null;
		CharSequence text = (clipItem != null) ? clipItem.getText() : null;
		clipDataString = (text != null) ? text.toString() : null;
		// Null is returned for an empty clipboard or non-text data; otherwise the result of
		// parseNumber is passed on as it is.
		return (clipDataString != null) ? AppHolder.getCalculator().parseNumber(clipDataString, defaultRadix) : null;
	}
}
