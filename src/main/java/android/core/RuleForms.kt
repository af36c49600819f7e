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
