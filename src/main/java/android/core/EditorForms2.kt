package android.core

import java.math.BigDecimal
import java.math.MathContext

// Members of shared types in the forms BaseEditor, CalculatorEditor, Compound, the result pages
// (SelectionCursor, SelectionRule) and ParamValidationRule call them.

/** The operator kinds under the name ParamValidationRule gives them. */
typealias arrow = Operator

/** The result page of the W kind (a list of values) that a checked page compares with: [FormulaNode]. */
typealias LinkedEvaluator = FormulaNode

/** The default display settings (BaseEditor.limitNode rounds to their digit limit). */
val AngleMode.Companion.defaults: NumberFormatSettings
    get() = NumberFormatSettings().also { it.applyDefaults(true) }

/** The most digits a shown value keeps (0: no limit). */
fun NumberFormatSettings.limit(): BigDecimal = BigDecimal.valueOf(maxDigitsLimit.toLong())

/** A number node rounded to [digits] significant digits (none: as it is); other nodes stay as they are. */
fun Evaluator.roundTo(node: GameNode, digits: EditableNumber): GameNode {
    if (!ExpressionHelper.isNumberNode(node)) return node
    val count = ExpressionHelper.numericValue(digits).toInt()
    if (count <= 0) return node
    return ExpressionHelper.numberFromDecimal(ExpressionHelper.numericValue(node).round(MathContext(count)))
}

/** Keys whose handling reports its own update (commands set the pending action); BaseEditor notifies the others. */
fun Operator.isLocked(): Boolean = category() == KeyCategory.COMMAND

/**
 * A value taken from one of the editor's modes to another: to a number base (HEX, OCTAL, BINARY) the
 * number written in that base, between the angle modes (d, m, HiPER) the angle rewritten ([Evaluator.swapStates]).
 */
fun Evaluator.convertBase(node: GameNode, from: State?, to: State?): GameNode {
    if (to == null || from == to) return node
    return when (to) {
        State.HEX, State.OCTAL, State.BINARY ->
            if (ExpressionHelper.isNumberNode(node)) numberNode(ExpressionHelper.numericValue(node), Direction.valueOf(to.name), false)
            else node
        State.d, State.m, State.HiPER ->
            if (from == State.d || from == State.m || from == State.HiPER) swapStates(node, from, to) else node
        else -> node
    }
}

/** A number node's value written as a number of [unit] (the stack editor's dimension switch); other nodes stay. */
fun Evaluator.convertUnit(node: GameNode, unit: Direction): GameNode =
    if (ExpressionHelper.isNumberNode(node)) numberNode(ExpressionHelper.numericValue(node), unit, false) else node

/** The plain unit a value is taken to when the stack editor's dimension changes: the decimal number. */
fun ExpressionHelper.defaultUnit(): Direction = Direction.DECIMAL

/** An empty slot of a wrapped number. */
fun ExpressionHelper.emptyValue(): GameNode = PlaceholderNode()

/** The typed number wrapped with an exponent of two slots (its sign and digits): the EXPONENT node. */
fun ExpressionHelper.withExponent(number: EditableNumber, sign: GameNode, exponent: GameNode): GameNode =
    buildNode(Operator.EXPONENT, number, sign, exponent)

/** The typed number wrapped as the mantissa of an exponent of one slot. */
fun ExpressionHelper.withMantissa(number: EditableNumber, exponent: GameNode): GameNode =
    buildNode(Operator.EXPONENT, number, exponent)

/** Whether the typed digits are a whole number (a sign allowed where [signed]): no point, no fraction part. */
fun TextBuilder.ordinalValue(signed: Boolean): Boolean {
    var text = digits.toString()
    if (signed && text.isNotEmpty() && (text[0] == '-' || text[0] == '\u2212')) text = text.substring(1)
    return text.isNotEmpty() && text.all { it.isDigit() } && (fraction == null || fraction!!.isEmpty())
}

/** A number holding only its value gets the digits of that value, to be typed on. */
fun EditableNumber.normalize() {
    if (buffer != null) return
    val current = value ?: return
    val number = CalcNumber()
    number.digits.append(current.toPlainString())
    buffer = number
}

/** A place's value as a fraction (the node's number value). */
fun Evaluator.evaluateCell(cell: Cell): Fraction = ExpressionHelper.upperOf(cell.node)

/**
 * A parameter slot checked for the kind of node it binds: its index where the child is a variable or a
 * node of [kind] already, else -1 (ParamValidationRule).
 */
fun Evaluator.evaluateCell(cell: Cell, kind: Operator): Int {
    val child = childNode(cell)
    return if (ExpressionHelper.isVariableNode(child) || ExpressionHelper.hasOperatorType(child, kind)) cell.index else -1
}

/** The value as a decimal (the engine's purpose does not change it). */
fun Fraction.toDecimal(context: Context2): BigDecimal = toDecimal()

/** Whether the largest and smallest sizes differ, so that the terms are taken largest first (Compound.collapseRange). */
fun Context2.isOrdered(largest: BigDecimal, smallest: BigDecimal): Boolean = largest.compareTo(smallest) > 0

/** The page's values when it is ready, else null. */
fun Formula.fetchChunksIfReady(): List<Node>? = getChunkCopies()

/** Whether the page has its values. */
fun Formula.hasResult(): Boolean = isReadyNow()

/** The page's values. */
fun Formula.getOutputs(): List<Node>? = getChunkList()

/**
 * The end of a range page (SelectionRule.buildRange) whose start is [lower]: the value of [node] under a
 * copy of the request with the offset, or the start where that gives nothing.
 */
fun Evaluator.upperBound(node: GameNode, lower: GameNode, offset: Boolean): GameNode? {
    val request = copy()
    request.setOffset(offset)
    return ExpressionHelper.firstOfList(request.evaluate(node)) ?: lower
}

/**
 * The functions the current session defines (ResultState ranks its slots by them). An extension, as the
 * expression editor (CalcEditor) has a getHistory of its own (its history node).
 */
fun BaseEditor.getHistory(): BuiltinFunctions = getSessionState()!!.getHistory()
