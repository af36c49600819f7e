package android.core

import java.math.BigDecimal

/**
 * Base class for expression formulas
 */
abstract class BaseExpression(node: Node) : Formula(node, Direction.FORWARD) {

    var cache: Precision? = null

    fun runLoad() {
        if (cache == null) {
            cache = Precision()
            cache!!.setAngularUnit(getMode())
        }
    }

    /**
     * Returns true if expression has no restricted operators
     */
    fun isNotRestricted(node: Node): Boolean {
        return !Arithmetic2.instance.hasOperatorDeepIn(
            node,
            arrayOf(
                Constants.VARIABLE,
                Constants.FUNCTION,
                Constants.MATRIX,
                Constants.UNIT
            )
        )
    }

    /**
     * Mode of the expression, passed to the precision settings
     */
    abstract fun getMode(): android.core.State?

    /**
     * Returns true if the source contains the required operators and the mode allows it
     */
    override fun isValidState():Boolean {
        val arithmetic = Arithmetic2.instance

        if (!arithmetic.hasOperatorDeep(baseSource, Constants.NUMBER.group()))
            return false

        return getMode() != State.NONE;
    }

    override fun buildContentPage():Node? {
        return null;
    }

    /**
     * Returns whether an expression is a numeric value
     */
    fun isNumericNode(node: Node): Boolean {
        val parser = ExprTools(request)
        return parser.isNumeric(node)
    }

    /**
     * Builds the result entry for the given node
     */
    fun buildResult(todo: Node, failure: String?): ConditionalExpression {
        val n = ConditionalExpression()

        n.setElseExpr(todo)
        n.setNegated(isNumericNode(todo))
        n.setEnabled(isNotRestricted(todo))

        val parser = ExprTools(request)

        // Add numeric items only when a string is given
        if (failure != null) {
            val items = try {
                parser.numericValues(todo, failure)
            } catch (ignore: CalcException) {
                null
            }

            n.setItems(items)
        }

        return n
    }

    fun buildTransform(source: Node, examine: Node, collect: String): NodeSegments {
        val obj = ArrayList<ConditionalExpression>()

        // Single result for the examined node
        obj.add(buildResult(examine, collect))

        return NodeSegments(source, obj)
    }

    companion object {
        const val SMALL_VALUE = 1E-100
        val SMALL_DECIMAL: BigDecimal = BigDecimal.valueOf(SMALL_VALUE)

        const val LARGE_VALUE = 1E100
        val LARGE_DECIMAL: BigDecimal = BigDecimal.valueOf(LARGE_VALUE)

        val DEFAULT_INSTANCE: Node = PlaceholderNode()
    }

    override fun parseActions(arg: String?): Array<Option> {
        return arrayOf(
            Option.EDIT,
            Option.COPY
        )
    }

}
