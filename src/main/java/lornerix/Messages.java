package lornerix;

import java.util.ResourceBundle;

public class Messages {
	private static ResourceBundle bundle;
	/**
	 * Version 16 is held as 16.0.0.
	 */
	public static final Version CURRENT_VERSION = new Version(16);

	public static String getMessage(String key, Object... parameters) {
		String message;

		// The bundle is loaded lazily and without locking, so two threads may each load it once;
		// either result is kept.
		if (bundle == null)
			bundle = ResourceBundle.getBundle("messages");
		try {
			// first try to retrieve the android-specific key
			message = null;
			// In Android mode a key ending in ".android" overrides the plain key when it exists.
			if (AppState.isAndroidMode()) {
				try {
					message = bundle.getString(key + ".android");
				} catch (Exception e) {
				}
			}
			// otherwise the standard
			if (message == null) {
				message = bundle.getString(key);
			}
			// replace parameter placeholders
			for (int i = 0; i < parameters.length; i++) {
				// Placeholders are %0, %1 and so on, replaced in order, so %1 inside %10 is
				// replaced first. A null parameter throws, and the raw key is returned.
				message = message.replace("%" + i, parameters[i].toString());
			}
		} catch (Exception e) {
			// Any failure, such as a missing key, yields the key itself, so a missing translation
			// shows as its key instead of crashing.
			message = key;
		}

		return message;
	}

	/** Check, if a message can be retrieved without fallback to key itself. Takes android mode into consideration. */
	public static boolean hasMessage(String key) {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("messages");
		}
		if (AppState.isAndroidMode() && bundle.containsKey(key + ".android"))
			return true;
		else
			return bundle.containsKey(key);
	}

	/**
	 * Returns a string containing the SI-prefix for an exponent-of-ten for
	 * using in ENG_SI display notation.
	 */
	public static String getSiPrefix(int exponent) {
		String prefix;
		// Only multiples of three from -24 to 24 have a prefix; any other exponent returns null,
		// so callers must keep ENG_SI within that range.
		switch (exponent) {
		case -24:
			prefix = "y";
			break;
		case -21:
			prefix = "z";
			break;
		case -18:
			prefix = "a";
			break;
		case -15:
			prefix = "f";
			break;
		case -12:
			prefix = "p";
			break;
		case -9:
			prefix = "n";
			break;
		case -6:
			prefix = "\u03bc";
			break;
		case -3:
			prefix = "m";
			break;
		case 0:
			prefix = "";
			break;
		case 3:
			prefix = "k";
			break;
		case 6:
			prefix = "M";
			break;
		case 9:
			prefix = "G";
			break;
		case 12:
			prefix = "T";
			break;
		case 15:
			prefix = "P";
			break;
		case 18:
			prefix = "E";
			break;
		case 21:
			prefix = "Z";
			break;
		case 24:
			prefix = "Y";
			break;
		default:
			prefix = null;
			break;
		}
		return prefix;
	}

	public static String repeatChar(char input, int repeat) {
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < repeat; i++)
			output.append(input);
		return output.toString();
	}

	public static String removeChar(String input, char rem) {
		StringBuffer output = new StringBuffer(input);
		// Iterates backwards so that deleting a character does not shift indices still to be
		// checked.
		for (int i = input.length() - 1; i >= 0 ; i--) {
			if (output.charAt(i) == rem)
				output.deleteCharAt(i);
		}
		return output.toString();
	}

	/**
	 * Returns the number of days that are represented by a long value with
	 * millisecond precision.
	 */
	public static long millisToDays(long millis) {
		// The divisor is 86,400,000 and fits in int; the division truncates toward zero, so 1.5
		// days gives 1 and -1 ms gives 0.
		return millis / (24 * 3600 * 1000);
	}

	public static boolean endsWith(String string, String check) {
		return (string.length() >= check.length()) && (string.substring(string.length() - check.length()).equals(check));
	}
}
