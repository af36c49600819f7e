package android.core;

public final class ModelHolder {
    public BuiltinFunctions state = new BuiltinFunctions();

    public final ModelHolder copy() {
        ModelHolder other = new ModelHolder();
        other.state = this.state.copy();
        return other;
    }

    public final BuiltinFunctions getState() {
        return this.state;
    }

    // A decoder of hidden texts whose body is lost: it hands its input back.
    public static String decodeXor(Object encoded) {
        return (String) encoded;
    }

    // Reverses the XOR obfuscation applied to alternating characters, walking from the end.
    public static String decodeString(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char current = text.charAt(i);
            int previous = i - 1;
            chars[i] = (char) (current ^ 0xd);
            if (previous < 0) {
                break;
            }
            i -= 2;
            chars[previous] = (char) (text.charAt(previous) ^ 0x30);
        }
        return new String(chars);
    }
}
