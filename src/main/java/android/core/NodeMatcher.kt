package android.core

/** The matched-number test in the form some rule checks call it: a number within the converter's bounds. */
object NodeMatcher {
    @JvmStatic
    fun matches(converter: NumberConverter2, node: Node?): Boolean = converter.isWithinBounds(node)
}
