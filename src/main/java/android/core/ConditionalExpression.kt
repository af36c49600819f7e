package android.core

class ConditionalExpression {
    var condition: Node? = null
    var isNegated: Boolean = false
    var thenExpr: Node? = null
    lateinit var elseExpr: Node
    var isEnabled: Boolean = false
    var items: MutableList<Node>? = null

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
}
