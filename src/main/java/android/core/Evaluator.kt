package android.core

import java.math.BigDecimal
import java.math.MathContext

/**
 * The algebra engine's request: the settings an evaluation runs under (angle unit, flags, lenient and
 * limit modes, complex mode) and the node arithmetic the solvers, the differentiator and the
 * simplifier build their results with. Two numbers combine to a number; anything else becomes the
 * operand chain (FormulaChain) or operator node (GroupNode2) the rest of the engine reads.
 */
class Evaluator() {
    var angleUnit: AngleUnit = AngleUnit.DEFAULT
    var flags: EvalFlags = EvalFlags.DEFAULT
    var mathContext: MathContext = MathContext.DECIMAL128
    private var lenient = false
    private var limitMode = false
    private var complexMode = false
    private var saved = false
    private var approximateMode = false
    private var recording = false
    private var autoSimplify = true
    private var suppressErrors = false

    /** The request a job runs under (Formula's page evaluation) and the node the job evaluates. */
    private var calculator: Evaluator? = null
    private var expression: GameNode? = null

    /** A job for its owner (Formula passes null); it evaluates through the request set on it. */
    constructor(owner: Any?) : this()

    constructor(angleUnit: AngleUnit, flags: EvalFlags) : this() {
        this.angleUnit = angleUnit
        this.flags = flags
    }

    /** A request with the same settings, to run a sub-evaluation without touching this one. */
    fun copy(): Evaluator {
        val other = Evaluator(angleUnit, flags)
        other.mathContext = mathContext
        other.arithmetic = arithmetic.copy()
        other.lenient = lenient
        other.limitMode = limitMode
        other.complexMode = complexMode
        other.saved = saved
        other.approximateMode = approximateMode
        other.recording = recording
        other.autoSimplify = autoSimplify
        other.suppressErrors = suppressErrors
        return other
    }

    fun copy(angleUnit: AngleUnit): Evaluator {
        val other = copy()
        other.angleUnit = angleUnit
        return other
    }

    fun derive(): Evaluator = copy()

    fun derive(angleUnit: AngleUnit, flags: EvalFlags): Evaluator {
        val other = copy()
        other.angleUnit = angleUnit
        other.flags = flags
        return other
    }

    fun withContext(angleUnit: AngleUnit, flags: EvalFlags): Evaluator = derive(angleUnit, flags)

    fun angleUnit(): AngleUnit = angleUnit

    fun setAngleUnit(angleUnit: AngleUnit) {
        this.angleUnit = angleUnit
    }

    /** The big-decimal engine this request computes numbers with. */
    var arithmetic: BigRealMath = BigRealMath()

    fun arithmetic(): BigRealMath = arithmetic

    val math: BigRealMath
        get() = arithmetic

    fun math(): BigRealMath = arithmetic

    fun getCalculator(): Evaluator? = calculator

    fun setCalculator(calculator: Evaluator?) {
        this.calculator = calculator
    }

    fun setExpression(expression: GameNode?) {
        this.expression = expression
    }

    /** Runs the job: the expression's value (under the request set on it) becomes its children. */
    fun evaluate() {
        val node = expression ?: return
        val request = calculator ?: this
        node.children = request.evaluate(node).toMutableList()
    }

    fun isLenient(): Boolean = lenient

    fun setLenient(lenient: Boolean) {
        this.lenient = lenient
    }

    fun isLimitMode(): Boolean = limitMode

    fun setLimitMode(limitMode: Boolean) {
        this.limitMode = limitMode
    }

    fun isComplexMode(): Boolean = complexMode

    fun setComplexMode(complexMode: Boolean) {
        this.complexMode = complexMode
    }

    fun isSaved(): Boolean = saved

    fun setSaved(saved: Boolean) {
        this.saved = saved
    }

    fun setApproximate(approximate: Boolean) {
        this.approximateMode = approximate
    }

    fun setRecording(recording: Boolean) {
        this.recording = recording
    }

    fun isAutoSimplify(): Boolean = autoSimplify

    fun setAutoSimplify(autoSimplify: Boolean) {
        this.autoSimplify = autoSimplify
    }

    fun suppressErrors(): Boolean = suppressErrors

    fun setSuppressErrors(suppressErrors: Boolean) {
        this.suppressErrors = suppressErrors
    }

    // Node arithmetic

    private fun valueOf(node: GameNode?): BigDecimal? =
        if (ExpressionHelper.isNumberNode(node)) ExpressionHelper.valueOfNumber(node!!) else null

    private fun chain(first: GameNode, operator: Operator, second: GameNode): FormulaChain {
        val chain = FormulaChain()
        chain.addOperand(first.copyNode(false))
        chain.addOperator(operator)
        chain.addOperand(second.copyNode(false))
        return chain
    }

    fun add(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isZero(first)) return second
        if (ExpressionHelper.isZero(second)) return first
        val a = valueOf(first)
        val b = valueOf(second)
        if (a != null && b != null) return ExpressionHelper.numberFromDecimal(a.add(b, mathContext))
        return chain(first, Operator.PLUS, second)
    }

    fun sum(first: GameNode, second: GameNode): GameNode = add(first, second)

    fun combine(first: GameNode, second: GameNode): GameNode = add(first, second)

    fun addTerms(first: GameNode, second: GameNode): GameNode = add(first, second)

    fun subtract(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isZero(second)) return first
        val a = valueOf(first)
        val b = valueOf(second)
        if (a != null && b != null) return ExpressionHelper.numberFromDecimal(a.subtract(b, mathContext))
        return chain(first, Operator.MINUS, second)
    }

    fun minus(first: GameNode, second: GameNode): GameNode = subtract(first, second)

    fun multiply(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isOne(first)) return second
        if (ExpressionHelper.isOne(second)) return first
        val a = valueOf(first)
        val b = valueOf(second)
        if (a != null && b != null) return ExpressionHelper.numberFromDecimal(a.multiply(b, mathContext))
        return chain(first, Operator.MULTIPLY, second)
    }

    fun times(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun product(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun multiplyTerms(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun scale(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun divide(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isOne(second)) return first
        val a = valueOf(first)
        val b = valueOf(second)
        if (a != null && b != null && b.signum() != 0) return ExpressionHelper.numberFromDecimal(a.divide(b, mathContext))
        return chain(first, Operator.DIVIDE, second)
    }

    /** The quotient, or null where the divisor is a zero number. */
    fun tryDivide(first: GameNode, second: GameNode): GameNode? {
        if (ExpressionHelper.isZero(second)) return null
        return divide(first, second)
    }

    fun quotient(first: GameNode, second: GameNode): GameNode? = tryDivide(first, second)

    fun quotient(first: GameNode, second: GameNode, simplify: Boolean): GameNode? {
        val result = tryDivide(first, second) ?: return null
        return if (simplify) simplify(result, true) else result
    }

    fun power(base: GameNode, exponent: GameNode): GameNode {
        if (ExpressionHelper.isOne(exponent)) return base
        val a = valueOf(base)
        val b = valueOf(exponent)
        if (a != null && b != null && b.signum() >= 0 && b.stripTrailingZeros().scale() <= 0 && b < BigDecimal(1000)) {
            return ExpressionHelper.numberFromDecimal(a.pow(b.intValueExact(), mathContext))
        }
        return ExpressionHelper.buildNode(Operator.POWER, base.copyNode(false), exponent.copyNode(false))
    }

    fun pow(base: GameNode, exponent: GameNode): GameNode = power(base, exponent)

    /** The degree-th root: a number where the root of a number is exact, else the power with the reciprocal degree. */
    fun root(value: GameNode, degree: GameNode): GameNode {
        val a = valueOf(value)
        val n = valueOf(degree)
        if (a != null && n != null && n.signum() > 0 && n.stripTrailingZeros().scale() <= 0) {
            val odd = n.toBigInteger().testBit(0)
            if (a.signum() < 0 && !odd && !complexMode) throw CalcException(ErrorCode.NEGATIVE_ROOT)
            if (a.signum() >= 0 || odd) {
                val root = BigDecimal(Math.pow(a.abs().toDouble(), 1.0 / n.toDouble())).setScale(0, java.math.RoundingMode.HALF_UP)
                if (root.pow(n.intValueExact()).compareTo(a.abs()) == 0) {
                    return ExpressionHelper.numberFromDecimal(if (a.signum() < 0) root.negate() else root)
                }
            }
        }
        return power(value, divide(ExpressionHelper.oneNode, degree))
    }

    fun exponentiate(base: GameNode, exponent: GameNode): GameNode = power(base, exponent)

    /** e to the given power. */
    fun exponentiate(exponent: GameNode): GameNode = power(ExpressionHelper.eNode, exponent)

    fun negate(node: GameNode): GameNode {
        val a = valueOf(node)
        if (a != null) return ExpressionHelper.numberFromDecimal(a.negate())
        return multiply(ExpressionHelper.negOneNode, node)
    }

    fun halve(node: GameNode): GameNode = divide(node, ExpressionHelper.twoNode)

    fun reciprocal(node: GameNode): GameNode = divide(ExpressionHelper.oneNode, node)

    fun negOne(): GameNode = ExpressionHelper.negOneNode

    fun unit(): GameNode = ExpressionHelper.oneNode

    fun positiveInfinity(): GameNode = ExpressionHelper.infinityNode

    fun negativeInfinity(): GameNode = negate(ExpressionHelper.infinityNode)

    /** The number node of a value (flagged as ExpressionHelper.numberFromDecimal flags it). */
    fun numberNode(value: BigDecimal, exact: Boolean, flagged: Boolean): EditableNumber =
        ExpressionHelper.numberFromDecimal(value, flagged)

    /** The imaginary unit i, the operator node the complex results multiply their imaginary part with. */
    fun imaginaryUnit(): GameNode = GroupNode2().also { it.setMode(Operator.IMAGINARY_UNIT) }

    /** Folds what the arithmetic above folds: two-operand chains and powers, innermost first. */
    fun simplify(node: GameNode, deep: Boolean): GameNode {
        if (!autoSimplify && !deep) return node
        if (node is FormulaChain && node.childCount == 2) {
            val first = simplify(node.getOperand(0), deep)
            val second = simplify(node.getOperand(1), deep)
            return when (node.getOperator(0)) {
                Operator.PLUS -> add(first, second)
                Operator.MINUS -> subtract(first, second)
                Operator.MULTIPLY -> multiply(first, second)
                Operator.DIVIDE -> divide(first, second)
                else -> node
            }
        }
        if (node is GroupNode2 && node.mode == Operator.POWER && node.childCount == 2) {
            return power(simplify(node.getChild(0), deep), simplify(node.getChild(1), deep))
        }
        return node
    }

    fun simplify(node: GameNode): GameNode = simplify(node, true)

    /** The node's value as a number node (real and imaginary part), evaluated in doubles. */
    fun approximate(node: GameNode, checked: Boolean): GameNode {
        val evaluator = ComplexEvaluator()
        val value = if (checked) evaluator.evaluateChecked(node) else evaluator.evaluate(node)
        val real = ExpressionHelper.numberFromDecimal(BigDecimal(value.real, mathContext))
        if (value.imaginary == 0.0) return real
        return ExpressionHelper.combineFractions(real, ExpressionHelper.numberFromDecimal(BigDecimal(value.imaginary, mathContext)))
    }

    /** A number where numeric is set (or the request is approximate), else the simplified node. */
    fun evaluate(node: GameNode, numeric: Boolean): GameNode =
        if (numeric || approximateMode) approximate(node, true) else simplify(node, true)

    fun evaluate(node: GameNode): List<GameNode> = ExpressionHelper.singletonList(evaluate(node, false))

    /** The node with the value put for the variable, evaluated. */
    fun substitute(node: GameNode, variable: String, value: GameNode): List<GameNode> =
        evaluate(ExpressionHelper.substituteVariable(node, variable, value))

    /** The difference of a relation's two sides (what the constraint solvers compare with zero). */
    fun substitute(left: GameNode, right: GameNode): GameNode = subtract(left, right)

    // Structure: terms of a sum, factors of a product, children of a cell

    fun childCount(node: GameNode): Int = node.childCount

    fun childAt(node: GameNode, index: Int): GameNode = node.getChild(index)

    fun cellChildCount(node: GameNode): Int = node.childCount

    fun cellSize(node: GameNode): Int = node.childCount

    private fun operands(node: GameNode, operators: Array<Operator>): Int {
        if (node !is FormulaChain) return 1
        for (index in 0 until node.getOperatorCount()) {
            if (node.getOperator(index) !in operators) return 1
        }
        return node.childCount
    }

    fun termCount(node: GameNode): Int = operands(node, arrayOf(Operator.PLUS, Operator.MINUS))

    fun termAt(node: GameNode, index: Int): GameNode =
        if (termCount(node) == 1) node else (node as FormulaChain).getOperand(index)

    fun factorCount(node: GameNode): Int = operands(node, arrayOf(Operator.MULTIPLY, Operator.DIVIDE))

    fun factorAt(node: GameNode, index: Int): GameNode =
        if (factorCount(node) == 1) node else (node as FormulaChain).getOperand(index)

    /** Whether the index-th factor multiplies (is not under a division sign). */
    fun isNumeratorFactor(node: GameNode, index: Int): Boolean =
        index == 0 || factorCount(node) == 1 || (node as FormulaChain).getOperator(index - 1) != Operator.DIVIDE

    /** The number in the cell as a fraction (a power's exponent as a degree). */
    fun degreeOf(cell: Cell): Degree = arithmetic.splitScaled(ExpressionHelper.numericValue(cell.node), false)

    /** The product split into the factors free of the variable and the factors holding it. */
    fun splitConstantFactor(node: GameNode, variable: String): FactorSplit {
        var constant: GameNode = ExpressionHelper.oneNode
        var rest: GameNode = ExpressionHelper.oneNode
        for (index in 0 until factorCount(node)) {
            val factor = factorAt(node, index)
            val numerator = isNumeratorFactor(node, index)
            if (ExpressionHelper.containsVariable(factor, variable)) {
                rest = if (numerator) multiply(rest, factor) else divide(rest, factor)
            } else {
                constant = if (numerator) multiply(constant, factor) else divide(constant, factor)
            }
        }
        return FactorSplit(constant, rest)
    }

    /** The sign before the index-th term: -1 after a minus, else 1. */
    fun signAt(node: GameNode, index: Int): Int =
        if (index > 0 && termCount(node) > 1 && (node as FormulaChain).getOperator(index - 1) == Operator.MINUS) -1 else 1

    // The same, at a cell (a node and the operand index it starts at)

    fun childCount(cell: Cell): Int = childCount(cell.node)

    fun childAt(cell: Cell, index: Int): GameNode = childAt(cell.node, index)

    fun cellChildCount(cell: Cell): Int = cellChildCount(cell.node)

    fun cellSize(cell: Cell): Int = cellSize(cell.node)

    fun termCount(cell: Cell): Int = termCount(cell.node)

    fun termAt(cell: Cell, index: Int): GameNode = termAt(cell.node, index)

    fun factorCount(cell: Cell): Int = factorCount(cell.node)

    fun factorAt(cell: Cell, index: Int): GameNode = factorAt(cell.node, index)

    fun isNumeratorFactor(cell: Cell, index: Int): Boolean = isNumeratorFactor(cell.node, index)

    fun signAt(cell: Cell, index: Int): Int = signAt(cell.node, index)

    companion object {
        @JvmField
        val DEFAULT = Evaluator()

        @JvmStatic
        fun getInstance(): Evaluator = DEFAULT

        @JvmStatic
        fun create(): Evaluator = Evaluator()

        /** A request computing with the given number of significant digits. */
        @JvmStatic
        fun create(precision: Int): Evaluator {
            val evaluator = Evaluator()
            evaluator.mathContext = MathContext(precision)
            return evaluator
        }
    }
}
