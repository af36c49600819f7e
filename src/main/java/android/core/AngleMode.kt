package android.core

/**
 * Kind of a history or result entry, the form its value is written in (plain, fraction, decimal,
 * degrees-minutes-seconds, ...) and the angle and expansion mode of the editor state.
 */
enum class AngleMode {
    ADDABLE, ALTERNATE, ALTERNATE_FULL, ANSWER, C, COLLAPSED, DECIMAL, DEFAULT, DEGREES_MINUTES, EVALUATED, EXPANDED,
    EXPRESSION, FRACTION, FULL, FUNCTION, HiPER, MARKED, MEMORY, MIXED, MIXED_FRACTION, NONE, NORMAL, OFF, PLAIN, PRETTY,
    PRIMARY, SECONDARY, SEXAGESIMAL, SPECIFIC, STACK, STANDARD, STRICT, TERTIARY, TRANSIENT, TRANSIENT_ALT, ZERO, g, m;

    /** SwapAction's names for the forms (as EffectType): the plain, the alternate and any other (decimal) form. */
    companion object {
        val DEFAULT_KIND: AngleMode get() = DEFAULT
        val ALT_KIND: AngleMode get() = ALTERNATE
        val OTHER_KIND: AngleMode get() = DECIMAL
    }
}
