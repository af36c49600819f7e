package android.core

class StateUpdater {
    /** [apply] under the name the expression view uses after a number is edited in place. */
    fun init(mode: NodeMode, number: CalcNumber, node: WrappedTextNode, currentType: Dimension?, focused: Boolean) =
        apply(mode, number, node, currentType, focused)

    fun apply(mode: NodeMode, number: CalcNumber, node: WrappedTextNode, currentType: Dimension?, focused: Boolean) {
        val calcNumber = CalcNumber(number)
        if (mode == NodeMode.PLAIN) {
            node.setSourceText(calcNumber)
            return
        }

        node.setFocused(focused)
        node.setSourceText(calcNumber)

        val nodeType = calcNumber.numberType
        if (nodeType != null && nodeType != currentType && mode == NodeMode.NAMED) {
            node.setHint("" + nodeType.name)
            node.setCompact(true)
        } else {
            node.setHint(null)
            node.setCompact(false)
        }
    }
}

/** The number box shows the number the caret is in expanded (WrappedTextNode.isExpanded). */
private fun WrappedTextNode.setFocused(focused: Boolean) {
    isExpanded = focused
}
