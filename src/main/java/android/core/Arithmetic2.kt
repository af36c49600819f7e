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

// the forms the limit solver (EquationSolver) calls
fun ExpressionHelper.containsAny(node: GameNode?, vararg operators: Operator): Boolean = hasOperatorDeepIn(node, arrayOf(*operators))

fun ExpressionHelper.containsOperator(node: GameNode?, operator: Operator): Boolean = hasOperatorDeep(node, operator)

fun ExpressionHelper.isNegative(node: GameNode): Boolean = isNegativeValued(node)

fun ExpressionHelper.fromDecimal(value: BigDecimal): EditableNumber = numberFromDecimal(value)

fun ExpressionHelper.minusOne(): EditableNumber = negOneNode

fun ExpressionHelper.isOperation(node: GameNode?, operator: Operator): Boolean = hasOperatorType(node, operator)

/** A power's (or root's) base and exponent. */
fun ExpressionHelper.base(node: GameNode): GameNode = operandOf(node as GroupNode2)!!

fun ExpressionHelper.exponent(node: GameNode): GameNode = childForOperator(node as GroupNode2)!!

fun ExpressionHelper.isRational(node: GameNode?): Boolean = isNumberNode(node)

fun ExpressionHelper.isVariable(node: GameNode?, name: String): Boolean = hasVariableNamed(node, name)

fun ExpressionHelper.asNumber(node: GameNode?): BigDecimal? = decimalOrNull(node)

fun ExpressionHelper.variable(name: String): GroupNode2 = variableOf(name)

fun ExpressionHelper.operation(operator: Operator, first: GameNode, second: GameNode, third: GameNode): GroupNode2 =
    buildNode(operator, first, second, third)

fun ExpressionHelper.negativeZero(): EditableNumber = numberFromDecimal(BigRealMath.util.negativeZero())

// the forms the interval and inequality solvers call
fun ExpressionHelper.isVariableOf(node: GameNode?, name: String? = null): Boolean = containsVariable(node, name)

fun ExpressionHelper.leftOperand(node: GameNode): GameNode = operandOf(node as GroupNode2)!!

/** The value side of a solution relation (x = value). */
fun ExpressionHelper.asSolution(node: GameNode?): GameNode = trimTrailingOperators(node)

fun ExpressionHelper.isConstantValue(node: GameNode?): Boolean = hasOperatorCount(node, 1)

/** A relation chain, with exactly the given number of relations where one is given. */
fun ExpressionHelper.hasNestedType(node: GameNode?, relations: Int? = null): Boolean = hasOperatorCount(node, relations)

fun ExpressionHelper.rightChildOf(node: GameNode?): GameNode = trimTrailingOperators(node)

fun ExpressionHelper.isNegInfinity(node: GameNode?): Boolean = isNegativeInfinity(node)

fun ExpressionHelper.isPosInfinity(node: GameNode?): Boolean = isPositiveInfinity(node)

/** The period parameter's value at the end of one period. */
fun ExpressionHelper.upperLimitNode(): EditableNumber = oneNode

// the forms the inequality solver (ConstraintFactory) calls
fun ExpressionHelper.getUnitNode(): EditableNumber = oneNode

fun ExpressionHelper.getFactorNode(): EditableNumber = twoNode

fun ExpressionHelper.normalizeNodes(nodes: List<GameNode>?): List<GameNode>? = simplifyNodes(nodes)

/** A constraint that always holds (the true node). */
fun ExpressionHelper.isTrivialNode(node: GameNode): Boolean = isOneValued(node)

fun ExpressionHelper.hasInvalidNode(nodes: List<GameNode>): Boolean = nodes.any { isInvalidNode(it) }

/** A true/false constant (no relation). */
fun ExpressionHelper.isSimpleNode(node: GameNode?): Boolean = isZeroValued(node)

fun ExpressionHelper.stripWrapper(node: GameNode?): GameNode = trimTrailingOperators(node)

/** The relation name = value. */
fun ExpressionHelper.assignmentNode(name: String?, value: GameNode): FormulaChain = buildOperatorNode(variableOf(name), Operator.EQUAL, value)

fun ExpressionHelper.collectAllVariables(nodes: List<List<GameNode>>, includeKnown: Boolean): List<String> =
    nodes.flatten().flatMap { collectVariables(it, includeKnown) }.distinct()

fun ExpressionHelper.singleNode(nodes: List<GameNode>?): GameNode? = nodes?.singleOrNull()

/** A function of one argument. */
fun ExpressionHelper.isUnaryFunctionNode(node: GameNode?): Boolean = isFunctionNode(node) && node!!.childCount == 1

fun ExpressionHelper.decimalValue(node: GameNode): BigDecimal = numericValue(node)

fun ExpressionHelper.firstResult(nodes: List<GameNode>?): GameNode? = firstOfList(nodes)

// small number nodes in the call form the solvers use
fun ExpressionHelper.two(): EditableNumber = twoNode

fun ExpressionHelper.three(): EditableNumber = numberFromDecimal(BigDecimal.valueOf(3L))

fun ExpressionHelper.four(): EditableNumber = numberFromDecimal(BigDecimal.valueOf(4L))
