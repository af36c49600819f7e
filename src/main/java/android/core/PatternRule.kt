package android.core

/**
 * A result that is drawn as a graph (function plots, point lists, ranges): the expression it plots,
 * the variable running along the x axis and the label of the y axis, the plotted pieces, and the
 * evaluator that gives the y value of an expression at an x value.
 */
abstract class PatternRule(val node: Node) : Formula(node, Dimension.DEFAULT) {

    /** The variable that runs along the x axis. */
    var variable: String? = null

    /** The name of the y axis, null for the default label. */
    var label: String? = null

    /** The plotted pieces, each an expression with the parts it is drawn from. */
    var pairs: MutableList<NodeSegments>? = null

    /** Evaluates the plotted expressions numerically (in radians). */
    var complexEvaluator: ComplexEvaluator? = ComplexEvaluator()

    var cache: ComplexEvaluator? = null

    /** The points to draw between the two x values (infinite values: the whole graph). */
    abstract fun candidatesFor(x: Double, y: Double): List<PointD>?

    /** The value of [expression] where the x variable is [x]; NaN where it is undefined. */
    fun evaluateOperand(expression: Node, x: Double): Double {
        val evaluator = complexEvaluator ?: ComplexEvaluator().also { complexEvaluator = it }
        if (variable != null) evaluator.setVariable(variable!!, x)
        return try {
            evaluator.evaluateDouble(expression)
        } catch (e: ArithmeticException) {
            Double.NaN
        } catch (e: CalcException) {
            Double.NaN
        }
    }

    fun evaluatePair(expression: Node, x: Double): Double = evaluateOperand(expression, x)
}

// Formula's fields as its subclasses (the graph results among them) read them: Formula keeps the
// fields private and hands them out through its accessors.

val Formula.baseSource: Node get() = getBaseSource()

val Formula.request: Calculator2 get() = getRequest()

val Formula.chunks: MutableList<Node>? get() = getChunks()

var Formula.pages: MutableList<Node>?
    get() = getPages()
    set(value) = setPages(value)

var Formula.pageList: MutableList<Node>?
    get() = getPageList()
    set(value) = setPageList(value)

val Formula.loadedPage: Node? get() = getLoadedPage()
