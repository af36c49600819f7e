package android.core

import java.math.BigDecimal

// The forms in which the graph views call the engine's number helpers.

/** An interval's bound at minus infinity. */
fun ExpressionHelper.isUnboundedLow(node: GameNode?): Boolean = isNegativeInfinity(node)

/** An interval's bound at plus infinity. */
fun ExpressionHelper.isUnboundedHigh(node: GameNode?): Boolean = isPositiveInfinity(node)

/** A grid value on the axis itself (zero), where no tick is drawn. */
fun BigRealMath.Companion.isUnusable(value: BigDecimal): Boolean = util.isZero(value)

/** A grid value that is a whole number of label steps. */
fun BigRealMath.Companion.isMajorTick(steps: BigDecimal): Boolean = util.isInteger(steps)

fun BigRealMath.Companion.isPositive(value: BigDecimal): Boolean = util.isPositive(value)

/** [value] to the power [exponent]. */
fun BigRealMath.pow2(value: BigDecimal, exponent: BigDecimal): BigDecimal = roundPower(value, exponent, -1)

/** The x coordinate of a polar point (radius [DecimalPair2.high], angle [DecimalPair2.low]). */
fun BigRealMath.fromAngle(polar: DecimalPair2, unit: Alignment): BigDecimal = multiplyValues(polar.high, cosSeries(polar.low, unit))

/** The y coordinate of a polar point. */
fun BigRealMath.angleCos(polar: DecimalPair2, unit: Alignment): BigDecimal = multiplyValues(polar.high, sinSeries(polar.low, unit))

/** The smallest and largest unit a graph's range may be zoomed to. */
val BaseExpression.Companion.limits: ZoomLimits
    get() = ZoomLimits(SMALL_DECIMAL, LARGE_DECIMAL)

/** A label of a negative value (drawn with a minus sign). */
var GraphLabelInfo.isNegative: Boolean
    get() = negative
    set(value) {
        negative = value
    }

/** The precision the graph's axis values are computed in. */
fun GestureCanvasView.Companion.getMathContext(): java.math.MathContext = mathContext

fun BigRealMath.Companion.getUtil(): BigDecimalHelper = util

/** The bounds an angle is reduced by (AngularValue), under the getter names it calls. */
fun BigRealMath.Companion.getEighty(): java.math.BigDecimal = eighty

fun BigRealMath.Companion.getExpBound(): java.math.BigDecimal = expBound

// the forms the function plot (FunctionPlot) calls

fun ExpressionHelper.containsNodeInList(nodes: List<GameNode>?): Boolean = containsAnyNode(nodes)

fun ExpressionHelper.collectListVariables(nodes: List<GameNode>, includeKnown: Boolean): List<String> = variablesOf(nodes, includeKnown)

fun ExpressionHelper.isEquationNode(node: GameNode?): Boolean = isRelation(node)

fun ExpressionHelper.isNumericValue(node: GameNode?): Boolean = isNumberNode(node)

fun Evaluator.evaluatorFor(context: Context2, options: Options): Evaluator = fork(context, options)

fun Evaluator.simplifyNode(node: GameNode): GameNode = simplify(node, true)

val CompoundExpression.childList: MutableList<Node> get() = getChildren2()

/** Beyond this a plotted coordinate counts as unbounded. */
val BaseExpression.Companion.defaultDouble: Double get() = LARGE_VALUE

/** Below this label step a pi label is drawn as a fraction (the hidden threshold). */
fun BigDecimalHelper.smallThreshold(): BigDecimal = getThreshold()

fun BigDecimalHelper.isIntegral(value: BigDecimal?): Boolean = isInteger(value)

/** The smallest value that still fits an Int (as DecimalMath.getMinValue). */
fun BigDecimalHelper.minValue(): BigDecimal = getIntMin()

/** The largest value that still fits an Int (as DecimalMath.getMaxValue). */
fun BigDecimalHelper.maxValue(): BigDecimal = getIntMax()

/** The expression's mode (BaseExpression.getMode). */
val BaseExpression.mode: State? get() = getMode()

/** The grid's number of columns (a point list's points). */
fun CellGrid.columnCountOf(): Int = getColumnCount()
