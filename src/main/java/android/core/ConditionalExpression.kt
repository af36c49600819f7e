package android.core

class ConditionalExpression {
    var condition: Node? = null
    var isNegated: Boolean = false
    var thenExpr: Node? = null
    lateinit var elseExpr: Node
    var isEnabled: Boolean = false
    // The result nodes of the piece or the numeric values along it (BaseChartView reads them as numbers).
    var items: List<Any>? = null

    /** The values of the variable where the piece's condition holds (RangeFunction). */
    var conditionValues: List<Double>? = null

    // The setter forms the result pages call (the properties' own setters keep their JVM names).
    @JvmName("assignThenExpr")
    fun setThenExpr(node: Node?) {
        thenExpr = node
    }

    @JvmName("assignElseExpr")
    fun setElseExpr(node: Node) {
        elseExpr = node
    }

    @JvmName("assignNegated")
    fun setNegated(value: Boolean) {
        isNegated = value
    }

    @JvmName("assignEnabled")
    fun setEnabled(value: Boolean) {
        isEnabled = value
    }

    @JvmName("assignItems")
    fun setItems(items: List<Any>?) {
        this.items = items
    }

    fun setCondition(values: List<Double>) {
        conditionValues = values
    }
}
