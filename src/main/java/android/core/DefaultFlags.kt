package android.core

/** How far the simplifier may go when it rewrites an expression (its limit). */
enum class DefaultFlags {
    DEFAULT,
    NONE,
    HiPER,
    STANDARD,
    INITIAL;

    companion object {
        /** The limit a simplifier starts with. */
        @JvmField
        val instance: DefaultFlags = DEFAULT

        @JvmField
        val defaultRounding: DefaultFlags = DEFAULT

        @JvmStatic
        fun getInstance(): DefaultFlags = DEFAULT
    }
}
