package android.core

import java.math.BigDecimal

// The forms in which the result pages and rule checks of the math engine (AngularValue, AssignRule,
// ExpressionNode, FunctionApplication, PointsFunction, RangeFunction, ...) call the engine's helpers.

/** The arithmetic the angle pages convert and reduce angles with (the big-decimal engine). */
typealias AngleMath = BigRealMath

/** The current arithmetic (the engine's shared BigRealMath), as AngularValue reads it. */
fun BigRealMath.Companion.getSeedTime(): AngleMath = util.getCurrentArithmetic()

/** Whether a decimal lies in the Int range, so that it converts to a double without loss of meaning. */
fun BigRealMath.Companion.isWithinRange(value: BigDecimal): Boolean = value >= intMin && value <= intMax

/** The degree-th root of a value (AssignRule's square root of the discriminant). */
fun Evaluator.assignTo(value: GameNode, degree: GameNode): GameNode = root(value, degree)

/** The angle unit of the same name as a request's context (the range pages name it as Context2.g). */
fun Evaluator.setAngleUnit(unit: Context2) = setAngleUnit(AngleUnit.valueOf(unit.name))

/** The determinant of a square matrix (the matrix function pages). */
fun FuzzyNumberOps.computeDeterminant(grid: CellGrid): GameNode = Resolver(ops).determinant(grid)

/** A node scaled by a factor with the default request's arithmetic. */
fun FuzzyNumberOps.Companion.scaleBy(node: GameNode, factor: GameNode): GameNode = Evaluator.DEFAULT.multiply(node, factor)

/** Sets a request up for a variable's input (the styling operator nodes apply it to their request). */
fun ExpressionWriter.applyStyle(calc: Calculator2, node: Node, withInput: Boolean) = configure(calc, node, withInput)

/** The setup the equation operator nodes apply to their request: variable input (ExpressionWriter). */
val EquationSolver.Companion.companion: ExpressionWriter get() = ExpressionWriter

/** The operators a group constant of Operator stands for; any other constant stands for itself. */
val Operator.operators: List<Operator>
    get() = when (this) {
        Operator.TERMINATORS -> Operator.relations().toList() + Operator.COMMA
        Operator.POWERS -> listOf(Operator.POWER, Operator.SQUARE, Operator.CUBE, Operator.E_POWER, Operator.TEN_POWER)
        else -> listOf(this)
    }

/** The operator a key constant stands for in the expression tree (itself). */
fun Operator.group(): Operator = this

fun Operator.token(): Operator = this

/** The node kind the two-variable pages look for: a variable. */
val Operator.Companion.baseKey: Operator get() = Operator.VARIABLE

/**
 * The largest decimal number of [digits] whole digits: with decimals ([decimals]) the fraction digits of
 * [precision] places are filled as well (NBaseCondition's range of the decimal base).
 */
fun BigDecimalHelper.scaleRange(decimals: Boolean, digits: Int, precision: Int): BigDecimal =
    BigDecimal.ONE.scaleByPowerOfTen(digits).subtract(BigDecimal.ONE.scaleByPowerOfTen(if (decimals) -precision else 0))

/** The typed text of a number node (null for a computed number). */
fun EditableNumber.getBuffer(): CalcNumber? = buffer

/** The number base the text was typed in. */
fun TextBuilder.getNumberType(): Direction? = numberType

/** Whether a decimal is a finite value (not the engine's infinity or its not-a-number). */
fun BigDecimalHelper.isValid(value: BigDecimal): Boolean = isFiniteValue(value)

/** The lower counterpart of the exponent limit (DecimalMath.getExponentLimit). */
fun BigDecimalHelper.lowerLimit(): BigDecimal = getPowBound().negate()

/** The limit of the exponents a polynomial's powers may have (ExpressionSolver2): the degree must fit an Int. */
object ExponentCap {
    fun cap(): BigDecimal = BigRealMath.intMax
}

val Evaluator.Companion.priceSource: ExponentCap get() = ExponentCap

/** The limits at infinity an operand takes in the angle units without a table of their own: plus and minus infinity. */
object InfinityFallbacks {
    fun primary(): GameNode = Evaluator.DEFAULT.positiveInfinity()

    fun secondary(): GameNode = Evaluator.DEFAULT.negativeInfinity()
}

val Evaluator.Companion.fallbacks: InfinityFallbacks get() = InfinityFallbacks

/** The negation unit, minus one. */
fun Evaluator.negate(): GameNode = negOne()

/** The editor that an option switching the angle system acts on (the current editor). */
fun BaseEditor.Companion.resetState(): BaseEditor? = instance

/** Switches the editor to a page's mode, as cycleMode switches it. */
fun BaseEditor.setPlayer(mode: State) {
    state!!.setState(mode)
    getSession2()!!.setState(mode)
    getListener()?.onStateChanged()
    setPendingAction(Update.m)
}

/** The engine's current request. */
fun Evaluator.Companion.refresh(): Evaluator = getInstance()

/** The current arithmetic, that a request is made with where none is given (ExpressionAnalyzer). */
val BigDecimalHelper.workContext: BigRealMath get() = getCurrentArithmetic()

/** The chain's operand at [index]. */
fun Compound.getTerm(index: Int): Node = getOperand(index)

/** Whether a sampled double can be factored as a whole number: integral and within the Int range. */
fun ValueChecks.isAcceptable(value: Double): Boolean =
    value.isFinite() && value == Math.rint(value) && Math.abs(value) <= Int.MAX_VALUE.toDouble()

/** Whether the root page shows [node] (its value is a root within range): then the decimal page leaves it. */
fun RootValue.Companion.isRootOf(request: Evaluator, node: GameNode): Boolean = ResultValidator().isValueInRange(request, node)

/** A solution as the period shifting reads it: the solution node itself. */
fun Evaluator.getWeight(node: Node): Node = node

/** Whether a value lies within the Int range, where a number page keeps its fraction (RoundedNode). */
fun BigDecimalHelper.isAbsLessEq(value: BigDecimal): Boolean = getCurrentArithmetic().isAbsLessEq(value, getIntMax())

/** Whether a value is a whole number the factorization takes (not above the big limit). */
fun BigDecimalHelper.isWithin(value: BigDecimal): Boolean = isInteger(value) && value <= getBigLimitDec()

/**
 * The prime factorization of a whole number node as a product of prime powers (a prime stands as its
 * number), for SimplifiableExpression.
 */
fun Evaluator.buildFrom(number: GameNode): GameNode {
    val factors = BigRealMath.util.factorize(ExpressionHelper.numericValue(number).toBigInteger(), true, true)
    val terms = factors.map { pair ->
        val prime = ExpressionHelper.numberFromDecimal(BigDecimal(pair.value))
        if (pair.count == 1) prime
        else ExpressionHelper.buildNode(Operator.POWER, prime, ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(pair.count.toLong())))
    }
    if (terms.size == 1) return terms[0]
    val chain = FormulaChain()
    for ((index, term) in terms.withIndex()) {
        if (index > 0) chain.addOperator(Operator.MULTIPLY)
        chain.addOperand(term)
    }
    return chain
}

/** A request of its own for a rule check (a copy of this one). */
fun Evaluator.of(): Evaluator = fork()

/** The results of [node] under this request. */
fun Evaluator.of(node: GameNode): List<GameNode> = evaluate(node)

/** The request as the scope of its variable assignments (variableScope). */
val Evaluator.scope: Evaluator? get() = variableScope()

/** The request as the table its names are bound in. */
val Evaluator.functions: Evaluator get() = this

/** Binds [name] to [value] in this request. */
fun Evaluator.addVariable(name: String, value: GameNode) = bindVariable(name, value)

/** The magnitude of an expression, compared with one where a function's domain is bounded (ExpressionSolver). */
fun Evaluator.bound(expression: GameNode): GameNode = absOf(expression)

/** The relation that holds nowhere and the one that holds everywhere, as RootRuleResolver names them. */
val ConstraintFactory.Companion.lowerBound: Constraint get() = getLowerBound()

val ConstraintFactory.Companion.upperBound: Constraint get() = getUpperBound()

/** The values PlotView2 draws as points: number nodes, the real part across and the imaginary part up. */
typealias pf = GameNode

/** The request's scope of variable assignments. */
fun Evaluator.getScope(): Scope? = Scope(this)

/** The assignments made in the request: the names bound in it. */
val Evaluator.calculations: List<String> get() = boundNames()

/** A request derived with the given angle unit and flags (ResultCalculator's differentiation request). */
fun Evaluator.createEvaluator(angleUnit: AngleUnit, flags: EvalFlags): Evaluator = derive(angleUnit, flags)
