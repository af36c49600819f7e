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
}
