/*
 * Holds the text parts of a graph label with their measured widths and derives combined widths
 * from them.
 */
package android.core

data class GraphLabelInfo(
    var negative: Boolean = false,
    var significand: String = "",
    var exponent: String? = null,
    var denominator: String? = null,
    var negativeWidth: Float = 0.0f,
    var significandWidth: Float = 0.0f,
    var exponentPrefixWidth: Float = 0.0f,
    var exponentWidth: Float = 0.0f,
    var denominatorWidth: Float = 0.0f,
    var height: Float = 0.0f,
    var baselineShift: Float = 0.0f
) {

    val significandBlockWidth: Float
        get() = this.significandWidth + this.exponentPrefixWidth + this.exponentWidth

    /**
     * Takes the wider of the significand block and the denominator; for example, 30 and 12 give
     * 30.
     */
    val maxWidth: Float
        get() = Math.max(this.significandBlockWidth, this.denominatorWidth)

    val width: Float
        get() = this.maxWidth

    /**
     * Adds the sign width in front of maxWidth, which width alone leaves out.
     */
    val fullWidth: Float
        get() = this.negativeWidth + this.maxWidth
}
