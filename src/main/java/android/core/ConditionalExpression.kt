package android.core

class ConditionalExpression {
    var condition: Node? = null
    var isNegated: Boolean = false
    var thenExpr: Node? = null
    lateinit var elseExpr: Node
    var isEnabled: Boolean = false
    var items: MutableList<Node>? = null
}
