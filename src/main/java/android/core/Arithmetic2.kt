package android.core

import java.math.BigDecimal

/** The expression-tree helper (node tests, shared constant nodes) under the name most engine files use. */
typealias Arithmetic2 = ExpressionHelper

// The forms in which the engine files call the helper's members (several names for one test or constant).

/** A composite node here is an operand chain (its callers cast it to Compound). */
fun ExpressionHelper.isCompositeNode(node: GameNode?): Boolean = isFormulaChain(node)

fun ExpressionHelper.isNumber(node: GameNode?): Boolean = isNumberNode(node)

fun ExpressionHelper.isZeroNode(node: GameNode?): Boolean = isZero(node)

fun ExpressionHelper.isEmptyNode(node: GameNode?): Boolean = isPlaceholderNode(node)

fun ExpressionHelper.decimalOrNull(node: GameNode?): BigDecimal? = if (isNumberNode(node)) valueOfNumber(node!!) else null

fun ExpressionHelper.makeNumber(value: BigDecimal): EditableNumber = numberFromDecimal(value)

fun ExpressionHelper.unitNode(): EditableNumber = oneNode

fun ExpressionHelper.one(): EditableNumber = oneNode

fun ExpressionHelper.zero(): EditableNumber = zeroNode

val ExpressionHelper.zeroNodeAlt: EditableNumber
    get() = zeroNode

@JvmName("zeroNodeAltOf")
fun ExpressionHelper.getZeroNodeAlt(): EditableNumber = zeroNode

/** Infinity is the number node of BigRealMath's large value (infinityNode); minus infinity its negation. */
fun ExpressionHelper.isPositiveInfinity(node: GameNode?): Boolean = hasNumericValue(node, BigRealMath.util.infinityValue())

fun ExpressionHelper.isNegativeInfinity(node: GameNode?): Boolean = hasNumericValue(node, BigRealMath.util.infinityValue().negate())

fun ExpressionHelper.isInfinity(node: GameNode?): Boolean = isPositiveInfinity(node) || isNegativeInfinity(node)

fun ExpressionHelper.decimalValue(node: GameNode): BigDecimal = numericValue(node)

fun ExpressionHelper.firstResult(nodes: List<GameNode>?): GameNode? = firstOfList(nodes)

// small number nodes in the call form the solvers use
fun ExpressionHelper.two(): EditableNumber = twoNode

fun ExpressionHelper.three(): EditableNumber = numberFromDecimal(BigDecimal.valueOf(3L))

fun ExpressionHelper.four(): EditableNumber = numberFromDecimal(BigDecimal.valueOf(4L))
