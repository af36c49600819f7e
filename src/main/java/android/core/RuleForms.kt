package android.core

import java.math.BigDecimal

// The forms in which the rule checks (Rule subclasses of the rule tables) call the engine's helpers.

/** Callers also reach the helper as Arithmetic2.instance(). */
fun ExpressionHelper.instance(): ExpressionHelper = this

fun ExpressionHelper.isNegativeOne(node: GameNode?): Boolean = hasNumericValue(node, BigDecimal.ONE.negate())

fun ExpressionHelper.isPositiveOne(node: GameNode?): Boolean = isOne(node)

/** A number below zero. */
fun ExpressionHelper.isNegativeSign(node: GameNode?): Boolean = node != null && isNegativeValued(node)

/** A number above zero. */
fun ExpressionHelper.isPositiveSign(node: GameNode?): Boolean = isPositiveValue(node)

/** Whether one of the operators occurs anywhere in the tree. */
fun ExpressionHelper.hasTypeInDeep(node: GameNode?, operators: Array<Operator>): Boolean = hasOperatorDeepIn(node, operators)

/** Whether the variable [name] occurs anywhere in the tree. */
fun ExpressionHelper.isNamedVariable(node: GameNode?, name: String): Boolean = containsVariable(node, name)

/** The left side of a relation (x = value: x). */
fun ExpressionHelper.leftOf(node: GameNode?): GameNode = leftChildOf(node)

/** The value side of a relation (x = value: value). */
fun ExpressionHelper.unwrapNode(node: GameNode?): GameNode = trimTrailingOperators(node)

// the evaluation request as the rule checks read it

/** The request's state (the mode its rules run in). */
fun Evaluator.computeMode(): State? = mode

val Evaluator.state: State? get() = mode

/** The node evaluated symbolically. */
fun Evaluator.resolveNode(node: GameNode): GameNode = evaluate(node, false)

fun Evaluator.resolve(node: GameNode): GameNode = evaluate(node, false)

/** The node evaluated to a number where it can be. */
fun Evaluator.numberOf(node: GameNode): GameNode = evaluate(node, true)

fun Evaluator.nodeOf(node: GameNode): GameNode = evaluate(node, true)

fun Evaluator.getAlignment(): Alignment = alignment

fun Evaluator.alignment(): Alignment = alignment

// the matched values take a NamedValue2 (name and node) as a binding as well

fun Environment.add(binding: NamedValue2) = put(binding.name, binding.value)

fun Environment.put(binding: NamedValue2) = put(binding.name, binding.value)

fun Environment.define(binding: NamedValue2) = put(binding.name, binding.value)

fun Environment.findBlock(name: String): KeyLookup? = lookup(name)

// BigRealMath (Arithmetic) and its util in the forms the rules call

/** The largest exponent a power is computed for. */
fun BigRealMath.Companion.getMaxExponent(): BigDecimal = util.getPowBound()

fun BigRealMath.Companion.evaluateRatio(node: GameNode?): BigDecimal? = ExpressionHelper.evaluateRatio(node)

val BigDecimalHelper.negFour: BigDecimal get() = getFour().negate()

val BigDecimalHelper.two: BigDecimal get() = getTwo()

val BigDecimalHelper.tinyEpsilon: BigDecimal get() = getTinyEpsilon()

/** A root of [expression] in [variable] strictly between the two bounds (null: undecided). */
fun ExpressionSolver.hasRootBetween(expression: GameNode, lowerBound: GameNode, upperBound: GameNode, variable: String): Boolean? =
    existsSolutionInside(expression, lowerBound, upperBound, variable)

/** The page value of [node] at [index] (Formula.getValueAt); null without a node. */
fun Formula.Companion.resolveNode(calculator: Calculator2, node: GameNode?, index: Int, allowRuntime: Boolean, convert: Boolean): GameNode? =
    if (node == null) null else getValueAt(calculator, node, index, allowRuntime, convert)

// the root rule's node tests (NodeInspector is ExpressionHelper)

fun ExpressionHelper.leftSideOf(node: GameNode?): GameNode = leftChildOf(node)

fun ExpressionHelper.rightSideOf(node: GameNode?): GameNode = trimTrailingOperators(node)

/** The request's number arithmetic, as NumericOperandRule reads it. */
val Evaluator.evaluator: BigRealMath get() = arithmetic

/** [value] as a fraction (numerator and denominator; Degree is Fraction2). */
fun BigRealMath.toDegree(value: BigDecimal, mode: Boolean): Fraction2 = splitScaled(value, mode)

// an operator's names as the function-name lookup (FunctionNameResolver) reads them

/** The name the operator is shown under (its symbol). */
val Operator.label: Any? get() = getSymbol()

/** The names the operator is typed under (its symbol). */
val Operator.aliases: Any? get() = getSymbol()

/** The enclosed operand of a wrapper node (its first child). */
fun ExpressionHelper.unwrap(node: GameNode): GameNode = node.getChild(0)

fun Fraction2.getNumerator(): BigDecimal = numerator

fun Fraction2.getDenominator(): BigDecimal = denominator

/** The child at [index] of the cell's node. */
fun Evaluator.childNode(cell: Cell, index: Int): GameNode = childNode(cell.node, index)

/** The number base a page shows its value in (its loader). */
fun Formula.getNBase(): Direction = getDirection()
