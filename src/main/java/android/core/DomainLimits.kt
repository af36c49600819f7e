package android.core

/** The shared number converter (DecimalMath.EMPTY_LISTENER) whose bounds a matched number must keep. */
val DomainLimits: NumberConverter2
    get() = DecimalMath.EMPTY_LISTENER

/** Whether [node] is a number within the converter's bounds. */
fun checkWithinBounds(converter: NumberConverter2, node: Node?): Boolean = converter.isWithinBounds(node)
