/*
 * Returns a string of the same length in which each character is XORed with one of two key
 * characters. The choice of key depends on the character's distance from the end, not on its
 * index.
 */
package android.core;

public abstract class XorStringDecoder2 {
    // Walks from the end, alternating the two XOR keys.
    public static String decodeXor(Object text) {
        // A non-String argument throws ClassCastException, and an empty string skips the loop and
        // returns an empty string.
        String source = (String) text;
        char[] chars = new char[source.length()];
        int index = chars.length - 1;
        while (index >= 0) {
            // The last character always uses ':', the one before it uses 'h', and so on; since XOR
            // undoes itself, applying this twice returns the input.
            chars[index] = (char) (source.charAt(index) ^ ':');
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (source.charAt(index) ^ 'h');
            index--;
        }
        return new String(chars);
    }
}
