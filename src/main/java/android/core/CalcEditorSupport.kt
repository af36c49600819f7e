package android.core

// Members that the expression editor (CalcEditor) calls on the tree's classes in the forms of its own versions.

/** Whether the caret stands in this node. */
fun Node.isLeaf(): Boolean = marked

/** Puts the caret at the node's end (the editor has made the node current before). */
fun Node.reduceLeaf() = stepRightmost()

fun Node.getChildOrNull(index: Int): Node? = if (index in 0 until childCount) getChild(index) else null

/** An operator node of one argument (a function such as sin or a root). */
@get:JvmName("isSingleArgumentValue")
val GroupNode2.isSingleArgument: Boolean
    get() = getType().maxArity() == 1

fun GroupNode2.isSingleArgument(): Boolean = isSingleArgument

/** The digits after the caret, as a number of their own (the counterpart of [EditableNumber.leftPart]). */
fun EditableNumber.splitAfterCursor(): CalcNumber {
    val number = CalcNumber()
    number.numberType = buffer!!.numberType
    if (status < 1000) {
        number.digits.append(buffer!!.digits.substring(status))
        number.fraction!!.append(buffer!!.fraction!!)
    } else {
        number.fraction!!.append(buffer!!.fraction!!.substring(status - 1000))
    }
    return number
}

/** Changes the number's sign; true as the number changed. */
fun EditableNumber.toggle(): Boolean {
    toggleSign()
    return true
}

/** The keys that may be typed inside a mixed fraction's parts: digits and the caret keys. */
fun Operator.isAllowedInGroup(): Boolean = category() == KeyCategory.DIGIT || category() == KeyCategory.CONTROL

/** A number that holds only its value (a result) as a typed number with its digits, to be edited further. */
fun BigRealMath.Companion.normalize(number: EditableNumber): EditableNumber {
    val value = number.currentValue() ?: return number
    return ExpressionHelper.numberFromDecimal(value)
}

/** The number the screen offers to insert (the text it would paste), or null. */
val CalculatorCallbacks.decimalValue: java.math.BigDecimal?
    get() = getSavedText()?.trim()?.toBigDecimalOrNull()

/** The items a list node holds (a lone node is one item of its own). */
fun ExpressionHelper.collectRows(node: GameNode?, nested: Boolean): List<GameNode> = when {
    node == null -> emptyList()
    isList(node) -> (0 until node.childCount).flatMap { if (nested) collectRows(node.getChild(it), true) else listOf(node.getChild(it)) }
    else -> listOf(node)
}

/** A placeholder, or a number with no digits yet. */
fun ExpressionHelper.isEmptyLeaf(node: GameNode?): Boolean = isPlaceholderNode(node) || (node is EditableNumber && node.isEmpty)

/** Whether the node holds one of [operators] (a unit conversion, say) anywhere in it. */
fun BigRealMath.Companion.matchesAny(node: GameNode?, operators: Array<Operator>, session: Evaluator): Boolean =
    ExpressionHelper.hasOperatorDeepIn(node, operators)

/** Evaluates the node in [session] and keeps the value as its result. */
fun BigRealMath.Companion.transform(node: GameNode, symbolic: Boolean, session: Evaluator) {
    node.setSingleChild(session.evaluate(node, !symbolic))
}

/** Shows or hides the screen's keypad. */
fun CalculatorCallbacks.setVisible(visible: Boolean) {
    (calcView as? android.view.View)?.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
}

/** The editor tells its screen that it is busy (or no longer). */
fun BaseEditor.setBusy(busy: Boolean) {
    getListener()?.setBusy(busy)
}
