package android.core

/** The shared number converter under the name some rule checks pass to NodeMatcher. */
object NodeKind {
    @JvmField
    val EXPECTED: NumberConverter2 = DecimalMath.EMPTY_LISTENER
}
