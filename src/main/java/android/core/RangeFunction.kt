package android.core

import java.math.BigDecimal
import java.util.ArrayList

class RangeFunction(node: GameNode): PatternRule(node) {
    private val nodeType = EvalMode.x

    override fun buildPage(): GameNode? {
        if (!hasFlaggedOperands()) return null
        val node = this.node as GroupNode2
        Assert.check(node.mode === Operator.dB)
        Assert.check(node.getChildCount() >= 3)
        val expression = (node as GroupNode2).getChild(2).getFirstChild()!!

        val list = ArrayList<ConditionalExpression>()
        val conditional = ConditionalExpression()
        conditional.setThenExpr(expression)
        conditional.setElseExpr(elseBranchOf(expression))
        conditional.setItems(findPairs(expression))
        val tools = ExprTools(evaluator)
        val variables = ExpressionHelper.collectVariables(expression, true)
        // Only a single free variable can be turned into a numeric condition
        if (variables.size == 1) conditional.setCondition(tools.numericValues(expression, variables[0]))
        list.add(conditional)
        val segments = NodeSegments(null, list)

        pairs = ArrayList()
        pairs!!.add(segments)
        return null
    }

    override fun getResultKind() = nodeType

    override fun computeReady(): Boolean {
        if (!hasFlaggedOperands()) return false
        return super.computeReady()
    }

    private fun hasFlaggedOperands(): Boolean {
        val node = this.node
        if (!ExpressionHelper.isOperatorNode(node)) return false
        val group = node as GroupNode2
        if (group.mode !== Operator.dB) return false
        Assert.check(group.getChildCount() >= 3)

        // Both bounds must be real operands that evaluate to numbers, and the body must exist
        if (ExpressionHelper.isPlaceholderNode(group.getChild(0)) ||
            ExpressionHelper.isPlaceholderNode(group.getChild(1)) ||
            group.getChild(2).getFirstChild() == null || loadPageSafely() == null ||
            ensureLoadedPage() == null)
            return false
        return true
    }

    /** Numeric value of the first operand; infinities map to the extreme values. */
    fun loadPageSafely(): BigDecimal? {
        val node = this.node as GroupNode2
        val operand = node.getChild(0)
        val h = ExpressionHelper
        if (h.isPosInfinity(operand)) return MAX_VALUE
        if (h.isNegInfinity(operand)) return MIN_VALUE
        val copy = evaluator.create()
        copy.setAngleUnit(Context2.g)
        val result = h.unwrap(copy.evaluate(operand))
        return if (h.isNumberNode(result)) h.numericValue(result!!) else null
    }

    /** Numeric value of the second operand; infinities map to the extreme values. */
    fun ensureLoadedPage(): BigDecimal? {
        val node = this.node as GroupNode2
        val operand = node.getChild(1)
        val h = ExpressionHelper
        if (h.isNegInfinity(operand)) return MIN_VALUE
        if (h.isPosInfinity(operand)) return MAX_VALUE
        val copy = evaluator.create()
        copy.setAngleUnit(Context2.g)
        val result = h.unwrap(copy.evaluate(operand))
        return if (h.isNumberNode(result)) h.numericValue(result!!) else null
    }

    /** The drawn form of the body: the body simplified by the default request. */
    private fun elseBranchOf(expression: GameNode): GameNode = ExpressionHelper.simplifyNode(expression)

    /** Points of the body sampled between its bounds, as far as they lie between [x] and [y]. */
    override fun candidatesFor(x: Double, y: Double): List<PointD>? {
        val segment = pairs?.firstOrNull()?.segments?.firstOrNull() ?: return null
        val lower = maxOf(x, loadPageSafely()?.toDouble() ?: return null)
        val upper = minOf(y, ensureLoadedPage()?.toDouble() ?: return null)
        if (variable == null) variable = ExpressionHelper.collectVariables(segment.elseExpr, true).firstOrNull()
        val points = ArrayList<PointD>()
        if (lower > upper) return points
        for (i in 0..SAMPLES) {
            val px = lower + (upper - lower) * i / SAMPLES
            val py = evaluateOperand(segment.elseExpr, px)
            if (!py.isNaN()) points.add(PointD(px, py))
        }
        return points
    }

    companion object {
        private const val SAMPLES = 200
        val MIN_VALUE = BigDecimal.valueOf(-Double.MAX_VALUE)
        val MAX_VALUE = BigDecimal.valueOf(Double.MAX_VALUE)
    }
}
