package android.core

/**
 * One table of the named constants (a group such as the universal or the electromagnetic
 * constants) as the constants screens list it: its name ([getText], [getLabel]) and its
 * constants ([rates]). ConstantTable holds the tables.
 */
class LiteralTable(private val name: String, val rates: List<ConversionRate>) {

    fun getText(): String = name

    fun getLabel(): String = name

    override fun toString(): String = name

    companion object {
        // The text filters' hidden markers go through this decoder; its table is not in the
        // sources: each call hands its input back.
        @JvmStatic
        fun decode(s: String): String = s
    }
}
