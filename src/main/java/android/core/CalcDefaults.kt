package android.core

/** The shared number converter under the name some rule checks pass to NodeMatcher. */
object CalcDefaults {
    object Result {
        @JvmField
        val SELECT: NumberConverter2 = DecimalMath.EMPTY_LISTENER
    }
}
