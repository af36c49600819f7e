/*
 * Reads the operand and coordinate list of a power-operator node and turns them into a fixed list
 * of points plus one transform pair for the node's body. buildPage fills the pairs, cache and
 * variable fields and the private points list. computeReady then checks the pair's segments
 * against that cache, and candidatesFor hands the stored points back. buildPage must therefore
 * succeed before either of the other two is called.
 */
package android.core

class PointsFunction(genericExpr: GameNode) : PatternRule(genericExpr) {
    /**
     * Stays null until buildPage has evaluated every coordinate column, so candidatesFor throws if
     * called before that.
     */
    private var points: MutableList<PointD>? = null
    override fun getResultKind(): EvalMode = plotType

    private val plotType: EvalMode = EvalMode.DEFAULT

    /** The factor that leaves the coordinates as they are. */
    private val identity: GameNode
        get() = ExpressionHelper.oneNode

    /**
     * Returns null on every path, including success. The real output is left in the pairs, cache,
     * variable and points fields.
     */
    override fun buildPage(): GameNode? {
        ensureReady()
        if (!ExpressionHelper.isOperatorNode(node)) {
            return null
        }
        // Only operator nodes whose mode belongs to the POWERS family are accepted. Any other mode
        // yields no points.
        if (!Operator.POWERS.operators.contains((node as GroupNode2).mode)) {
            return null
        }
        val children = node.children
        if (ExpressionHelper.sizeOfList(children) != 1) {
            return null
        }
        val body = children!![0]
        val variables = ExpressionHelper.collectVariables(body, true)
        // A body with zero or one free variable is allowed. Zero variables stores an empty
        // variable name below.
        if (variables.size > 1) {
            return null
        }
        // The coordinates sit in the first list child of the node's first child. Nothing is stored
        // unless this is a special node.
        val coords = (node as GroupNode2).getChild2(0).getListChild(0)
        if (coords != null && ExpressionHelper.isSpecialNode(coords)) {
            val transformed = FuzzyNumberOps.scaleBy(coords, identity)
            variable = if (variables.size == 0) "" else variables[0] as String
            val eb = BaseEditor.current.getInstance()
            val simplifier = ExpressionSimplifier(eb!!)
            val simplified = simplifier.simplifyExpression(body)
            val transforms = ArrayList<TransformPair>()
            transforms.add(buildTransform(simplified, body, variable!!))
            val pts = ArrayList<PointD>()
            val `interface` = alignment
            cache = ComplexEvaluator(`interface`)
            // Row 0 holds x values and row 1 holds y values, one point per column. For example, a
            // 2x3 grid yields three points.
            val growable = transformed as CellGrid
            val cols = growable.columnCountOf()
            for (i in 0 until cols) {
                // A cell that does not evaluate aborts the whole build before pairs and points are
                // assigned, so a half-built point list is never kept.
                val rX = cache!!.evaluateOrNull(growable.getCell(0, i)) ?: return null
                val rY = cache!!.evaluateOrNull(growable.getCell(1, i)) ?: return null
                pts.add(PointD(rX, rY))
            }
            pairs = transforms
            points = pts
        }
        return null
    }

    override fun isAutoReady(): Boolean =
        true

    /**
     * Reports not ready until buildPage has stored pairs. After that, every segment's
     * else-expression in every pair must be valid for the current cache.
     */
    override fun computeReady(): Boolean {
        if (pairs == null) {
            return false
        }
        for (pair in pairs!!) {
            for (segment in pair.segments) {
                if (!cache!!.isValid(segment.elseExpr)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * The x and y arguments are ignored; callers get a new list holding all stored points.
     */
    override fun candidatesFor(x: Double, y: Double): List<PointD> {
        val pts = points!!
        return pts.toList()
    }
}
