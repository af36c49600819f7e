/*
 * Computes a matrix operation for an operator node whose one child list holds exactly one special
 * node, which it treats as a CellGrid. buildPage checks these conditions in order and loads the
 * page. It then builds a FuzzyNumberOps from the request, dispatches on operation and passes the
 * result to resolvePage. A CalcException gives no page. Readiness depends on awaitPage yielding a
 * result.
 */
package android.core

class FunctionApplication(
    private val operation: FunctionOperation,
    node: GameNode,
    direction: Direction, alignment: Alignment
) : SelectionCursor(
    node, direction,
    RuleCategory.TRANSFORM, false, alignment
) {
    override fun buildPage(): GameNode? {
        // Each guard returns null, so only a single-child operator node whose mode is a matrix
        // operator reaches the calculation.
        if (node.childListSize != 1) return null
        if (!Arithmetic2.getInstance().isOperatorNode(node)) return null
        val mode: Operator? = (node as OpNode).mode
        if (!Operator.matrixOperators().contains(mode)) return null
        val children = (node as OpNode).getChild2(0).children
        if (Arithmetic2.getInstance().sizeOfList(children) != 1) return null
        val operand = Arithmetic2.getInstance().firstOfList(children)
        if (!Arithmetic2.getInstance().isSpecialNode(operand)) return null
        loadPageSafely()
        try {
            val calc = FuzzyNumberOps(request)
            val grid = operand as CellGrid
            // The first child is the base that every operation except DETERMINANT also receives.
            val baseNode = node.firstChild!!

            val result: GameNode? = when (operation) {
                FunctionOperation.RATIO -> calc.computeRatio(grid, baseNode)
                FunctionOperation.DETERMINANT -> calc.computeDeterminant(grid)
                FunctionOperation.PROJECTION -> calc.computeProjection(grid, baseNode)
                FunctionOperation.INTEGRAL -> calc.computeIntegral(node as OpNode, grid, baseNode)
                FunctionOperation.DERIVATIVE -> calc.computeDerivative(
                    node as OpNode, grid, baseNode
                )

                FunctionOperation.TRACE -> calc.computeTrace(node as OpNode, grid, baseNode)
                else -> null
            }
            return resolvePage(result)
        } catch (ex: CalcException) {
            // A failed calculation means this rule offers no page; the error is not passed on.
            return null
        }
    }

    override fun getStateName(): String {
            val sb = StringBuilder()
            sb.append(getResultKind().name)
            // Appending "" adds nothing, so MATRIX with DETERMINANT gives "MATRIXDETERMINANT".
            sb.append("")
            sb.append(operation.name)
            return sb.toString()
        }

    override fun getResultKind(): EvalMode = domainKind

    override fun isAutoReady(): Boolean = true

    override fun computeReady(): Boolean {
        // Ready only once awaitPage returns a non-null result.
        return findCallback() != null
    }

    /** The page's result, once loaded. */
    private fun findCallback(): GameNode? = awaitPage()

    /**
     * Only returns the operation this rule was built with.
     */
    fun activate(): FunctionOperation {
        return operation
    }

    private val domainKind = EvalMode.MATRIX
}
