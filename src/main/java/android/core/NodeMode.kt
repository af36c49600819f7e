package android.core

/**
 * What a number node holds: a number, or a truth value (shown as true/false, kept as 1 or 0).
 * The files name the two under several names.
 */
enum class NodeMode {
    NUMBER,
    BOOLEAN;

    companion object {
        @JvmField val DECIMAL = NUMBER
        @JvmField val HiPER = NUMBER
        @JvmField val PLAIN = NUMBER
        @JvmField val STANDARD = NUMBER
        @JvmField val RAW = NUMBER
        @JvmField val REPLACE = NUMBER
        @JvmField val ROUNDED = BOOLEAN
        @JvmField val NAMED = BOOLEAN
        @JvmField val TOGGLE = BOOLEAN
    }
}
