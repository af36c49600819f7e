package android.core;

public abstract class StringDecoder {
	public abstract Node findNode(String name);

	// Works from the end of the string, XOR-ing characters alternately with two keys.
	public static String decodeString(Object obj) {
		String encoded = (String) obj;
		int length = encoded.length();
		char[] chars = new char[length];
		int i = length - 1;
		while (i >= 0) {
			chars[i] = (char) (encoded.charAt(i) ^ 43);
			int prev = i - 1;
			if (prev < 0) {
				break;
			}
			i -= 2;
			chars[prev] = (char) (encoded.charAt(prev) ^ 92);
		}
		return new String(chars);
	}

	// Decoders the callers name besides decodeString; they are not among the sources, so each hands
	// its input back.
	public static String decode(Object obj) {
		return (String) obj;
	}

	public static String decodeXor(Object obj) {
		return (String) obj;
	}

	public static String unscramble(Object obj) {
		return (String) obj;
	}
}
