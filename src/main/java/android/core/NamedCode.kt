package android.core

/**
 * The SI prefixes that stand for a power of ten in engineering notation (the exponent, a multiple of
 * three, as [code]; the prefix letter as [label]). [AppContext.nameForCode] and [AppContext.codeForName]
 * turn one into the other when a number is written or read with a prefix in place of its exponent.
 */
enum class NamedCode(val label: String, val code: Int) {
    YOCTO("y", -24),
    ZEPTO("z", -21),
    ATTO("a", -18),
    FEMTO("f", -15),
    PICO("p", -12),
    NANO("n", -9),
    MICRO("\u00b5", -6),
    MILLI("m", -3),
    NONE("", 0),
    KILO("k", 3),
    MEGA("M", 6),
    GIGA("G", 9),
    TERA("T", 12),
    PETA("P", 15),
    EXA("E", 18),
    ZETTA("Z", 21),
    YOTTA("Y", 24),
    ;

    /** The prefix's exponent and letter under the names the main menu's prefix list uses. */
    fun getOffset(): Int = code

    /** The everyday prefixes, pico to tera; the prefix list shows the others only when asked to show all. */
    fun isVisible(): Boolean = code in -12..12

    companion object {
        @JvmStatic
        fun getAll(): List<NamedCode> = values().toList()
    }
}

/** The prefix letter, as the main menu's prefix list reads it. */
fun NamedCode.getLabel(): String = label
