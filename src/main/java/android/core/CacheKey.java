/*
 * Packs an Operator, a Direction, a CalcMode2 and a flag into one value that can serve as a hash
 * key, with a hash and an equality test over the same four fields. The fields are public and
 * writable, so they must not change while the key sits in a hash-based collection. It also holds a
 * static helper that reverses a character-wise XOR on a string.
 */
package android.core;

public final class CacheKey {
    public Operator kind;
    public Direction key;
    public CalcMode2 scope;
    public boolean enabled;

    /**
     * Combines the field hashes with a multiplier of 31.
     */
    @Override
    public int hashCode() {
        // Multiplying by 31 before each add makes field order matter. With all three references
        // null, the result is 1 when enabled is true and 0 when it is false.
        int h = 0;
        int kindHash = (kind == null) ? 0 : kind.hashCode();
        h = 31 * h + kindHash;

        int keyHash = (key == null) ? 0 : key.hashCode();
        h = 31 * h + keyHash;

        int scopeHash = (scope == null) ? 0 : scope.hashCode();
        h = 31 * h + scopeHash;

        // boolean hash: true=1, false=0
        h = 31 * h + (enabled ? 1 : 0);

        return h;
    }

    /**
     * Compares the flag by value and the other fields by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheKey)) return false;
        CacheKey other = (CacheKey) o;
        // Identical references always hash alike, so keys that pass these checks also agree in
        // hashCode.
        if (enabled != other.enabled) return false;
        if (kind != other.kind) return false;
        if (key != other.key) return false;
        if (scope != other.scope) return false;
        return true;
    }

    public CacheKey(Operator kind, Direction key, CalcMode2 scope, boolean enabled) {
        this.kind = kind;
        this.key = key;
        this.scope = scope;
        this.enabled = enabled;
    }

    public final Operator getKind() {
        return kind;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final CalcMode2 getScope() {
        return scope;
    }

    public final Direction getKey() {
        return key;
    }

    // XOR-decodes a string from the end, alternating the keys 'A' and '.'.
    public static String unscramble(Object valueobj) {
        // A non-String argument throws ClassCastException, and null throws NullPointerException at
        // length().
        String value = (String) valueobj;
        int l = value.length();
        char[] result = new char[l];
        int i;
        for (i = l - 1; i >= 0; i--) {
            char c1 = value.charAt(i);
            result[i] = (char) (c1 ^ 'A');
            // This second decrement moves to the partner character. With an odd length the last
            // pass handles index 0 with 'A' and then breaks; with an even length index 0 takes
            // '.'.
            i--;

            if (i < 0)
                break;
            
            char c2 = value.charAt(i);
            result[i] = (char) (c2 ^ '.');
        }
        return new String(result);
    }

}
