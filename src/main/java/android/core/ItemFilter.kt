package android.core

/**
 * Rule that matches when a looked-up value is accepted as a left or right value
 */
class ItemFilter : Rule() {
    override fun evaluate(node: Node, match: Context3): Int {
        val leftMatch = match.matchedValues!!.lookup("")
        if(leftMatch == null) {
            return -1
        }
        if(Arithmetic2.isLeftValue(leftMatch.value)) {
            return 0
        }
        val rightMatch = match.matchedValues.lookup("")
        if(rightMatch == null) {
            return -1
        }
        if(Arithmetic2.isRightValue(rightMatch.value)) {
            return 0
        }
        return -1
    }
}
