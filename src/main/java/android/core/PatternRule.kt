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

    fun pointsInRange(start: Double, end: Double): List<PointD>? = candidatesFor(start, end)

    /** The x value the graph's cursor stands at; null while it shows none. */
    var anchorValue: Double? = null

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

    /**
     * Where the piece runs off the drawing at [x], the last (or first) x where it is defined: its value
     * grows towards larger x (it leaves there: UPPER above, LOWER below) or towards smaller x (it comes
     * in there: INNER from above, OUTER from below); null where it is undefined at [x].
     */
    fun evaluatePair(segment: ConditionalExpression, x: Double): Side? {
        val y = evaluateOperand(segment.elseExpr, x)
        if (y.isNaN()) return null
        val step = 1e-6 * (1 + Math.abs(x))
        val right = evaluateOperand(segment.elseExpr, x + step)
        val left = evaluateOperand(segment.elseExpr, x - step)
        val leaving = right.isNaN() || (!left.isNaN() && Math.abs(right) > Math.abs(left))
        return if (leaving) {
            if (y > 0) Side.UPPER else Side.LOWER
        } else {
            if (y > 0) Side.INNER else Side.OUTER
        }
    }

    /** The angle unit of the page's request, which the plotted expressions are evaluated in. */
    val alignment: Alignment get() = request.alignment

    fun allowedTokens(): Alignment = alignment

    /** A graph has no content page of its own. */
    override fun buildContentPage(): Node? = null

    /** A graph offers no actions. */
    override fun parseActions(key: String?): Array<Option>? = null

    /** Makes the numeric evaluators of the plotted expressions ready. */
    fun runLoad() {
        val evaluator = complexEvaluator ?: ComplexEvaluator().also { complexEvaluator = it }
        if (cache == null) cache = evaluator
    }

    fun ensureReady() = runLoad()

    /** The results of [expression] evaluated by the page's request (a relation gives its solved forms). */
    fun findPairs(expression: Node): MutableList<Node>? = evaluate(expression, NumberMode.DEFAULT)?.toMutableList()

    /** A plotted piece: [expression] drawn along [variable]. */
    fun buildSegment(expression: Node, variable: String): ConditionalExpression {
        val segment = ConditionalExpression()
        segment.elseExpr = expression
        segment.isNegated = ExprTools(request).isNumeric(expression)
        segment.isEnabled = !ExpressionHelper.hasOperatorDeepIn(
            expression, arrayOf(Operator.VARIABLE, Operator.FUNCTION, Operator.MATRIX, Operator.UNIT)
        )
        return segment
    }

    /** The pieces drawn for [source]: its [examined] form along [variable]. */
    fun buildTransformSegment(source: Node, examined: Node, variable: String): NodeSegments =
        NodeSegments(source, listOf(buildSegment(examined, variable)))

    fun buildTransform(source: Node, examined: Node, variable: String): NodeSegments = buildTransformSegment(source, examined, variable)

    fun buildPair(source: Node, examined: Node, variable: String): NodeSegments = buildTransformSegment(source, examined, variable)

    /** A list of plotted expressions (each drawn on its own). */
    fun isAdditive(): Boolean = ExpressionHelper.isList(node)

    /** A relation between two sides (y = f(x), f(x) = g(x)). */
    fun isCacheable(): Boolean = ExpressionHelper.isRelation(node)
}

/** The graph's curve pieces ([PatternRule.pairs]), one item each on the result page. */
fun PatternRule.getItems(): MutableList<NodeSegments>? = pairs

// Formula's fields as its subclasses (the graph results among them) read them: Formula keeps the
// fields private and hands them out through its accessors.

val Formula.baseSource: Node get() = getBaseSource()

val Formula.request: Calculator2 get() = getRequest()

var Formula.chunks: MutableList<Node>?
    get() = getChunks()
    set(value) = setChunks(value)

var Formula.pages: MutableList<Node>?
    get() = getPages()
    set(value) = setPages(value)

var Formula.pageList: MutableList<Node>?
    get() = getPageList()
    set(value) = setPageList(value)

val Formula.loadedPage: Node? get() = getLoadedPage()

/** The page's result at [index] (Formula.fetchPage). */
fun Formula.fetchNode(index: Int, allowRuntime: Boolean, convert: Boolean): Node? = fetchPage(index, allowRuntime, convert)

val Formula.direction: Direction get() = getDirection()
