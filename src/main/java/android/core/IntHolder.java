/*
 * Mutable pair of ints with plain accessors, plus a static string decoder that does not touch the
 * pair.
 */
package android.core;

public final class IntHolder {
    public int second;
    public int first;

    public final void setFirst(int n) {
        this.first = n;
    }

    public final int getFirst() {
        return this.first;
    }

    public final int getSecond() {
        return this.second;
    }

    public final void setSecond(int n) {
        this.second = n;
    }

    // Reverses the XOR obfuscation applied to alternating characters, walking from the end.
    public static String decodeString(Object encoded) {
        // A non-String argument throws ClassCastException here, and null throws
        // NullPointerException at length().
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        // The last index always takes the first key. Length 4 gives 3 first key, 2 second key, 1
        // first key, 0 second key, then i becomes -1 and the loop ends.
        int i = length - 1;
        while (i >= 0) {
            char current = text.charAt(i);
            int previous = i - 1;
            chars[i] = (char) (current ^ 0x39);
            // With odd length, index 0 takes the first key; length 3 gives 2 first, 1 second, 0
            // first, then break.
            if (previous < 0) {
                break;
            }
            i -= 2;
            chars[previous] = (char) (text.charAt(previous) ^ 0x4a);
        }
        return new String(chars);
    }
}
