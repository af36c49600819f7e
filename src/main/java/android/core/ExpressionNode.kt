/*
 * buildPage accepts the source only when its first child has exactly two variables. It then
 * simplifies the transformed expression and stores it as a single result segment. evaluate binds
 * both values in the cache and computes that stored expression. buildPage must succeed first,
 * because evaluate reads the variables and results with !!. A CalcException comes back as NaN.
 */
package android.core

/**
 * Expression with exactly two variables, evaluated for given values of both.
 */
class ExpressionNode(inputNode: Node) : BaseExpression(inputNode) {

    var firstVariable: String? = null
        private set
    var secondVariable: String? = null
        private set
    private var results: MutableList<NodeSegments>? = null
    override fun getResultKind(): EvalMode = EvalMode.TWO_VARIABLES

    override fun isAutoReady(): Boolean =
        true

    override fun isValidState(): Boolean {
        val ar: Arithmetic2 = Arithmetic2
        // Valid only when the operator for the base key appears anywhere in the source, and the
        // mode is not DISABLED.
        if (!ar.hasOperatorDeep(baseSource, Constants.baseKey.token())) return false
        return this.mode != State.DISABLED
    }

    override fun getMode(): State? = settings.state

    /** The request's session settings (its mode is the page's mode). */
    private val settings: Evaluator
        get() = getRequest()

    /** The page's expression: the source's first child with the request's variable bindings put in. */
    private fun transform(source: Node, mode: TransformMode): Node =
        when (mode) {
            TransformMode.DEFAULT -> request.evaluate(source.firstChild!!, false)
        }

    override fun parseActions(text: String?): Array<Option> {
        return arrayOf(Option.DEFAULT)
    }

    /** The page's value once loaded. */
    private fun result(): Node? = awaitPage()

    /**
     * Ready once awaitPage() returns a non-null page.
     */
    override fun computeReady(): Boolean {
        return result() != null
    }

    override fun buildContentPage(): Node? {
        return null
    }

    override fun buildPage(): Node? {
        val child = baseSource.firstChild ?: return null
        // Only the normal direction builds a page.
        if (direction != Direction.NORMAL) return null
        val m = Arithmetic2
        if (m.isExcluded(child)) return null

        runLoad()
        // runLoad() must run first so the cache exists and can check the first child.
        if (!cache!!.isValid(baseSource.firstChild!!)) return null

        val variables = m.collectVariables(child, true)
        // The order from collectVariables decides which argument of evaluate binds to which
        // variable.
        if (variables.size != 2) return null
        firstVariable = variables[0]
        secondVariable = variables[1]

        val countNode = m.simplify(transform(baseSource, TransformMode.DEFAULT)) ?: return null

        val items = ArrayList<ConditionalExpression>()
        // The result has no condition, and evaluate reads its else branch.
        items.add(buildResult(countNode, null))
        val segments = NodeSegments(null, items)
        results = ArrayList<NodeSegments>()
        results!!.add(segments)

        return countNode
    }

    fun evaluate(value1: Double, value2: Double): Double {
        runLoad()
        cache!!.setVariable(firstVariable!!, value1)
        cache!!.setVariable(secondVariable!!, value2)
        try {
            // Evaluates the else expression of the single stored result.
            return cache!!.evaluateDouble((results!![0].segments[0] as ConditionalExpression).elseExpr)
        } catch (e: CalcException) {
            return Double.NaN
        }
    }
}
