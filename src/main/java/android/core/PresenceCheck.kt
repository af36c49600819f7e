package android.core

/**
 * Rule that matches when the looked-up block holds a number within bounds.
 */
class PresenceCheck : Rule() {
        override fun evaluate(
            node: Node,
            context: Context3
        ): Int {
            val block = context.matchedValues!!.findBlock("")!!
            val text = block.getValue()
            return if (DecimalMath.EMPTY_LISTENER.isWithinBounds(text)) 0 else -1
        }
    }
