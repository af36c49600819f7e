/*
 * Maps type-name strings to new expression nodes and decides whether a node must be wrapped in a
 * locked, forced GroupNode before it is placed under a parent. createNode compares its argument
 * with the mutable name fields in order and returns null for an unknown name. wrapNode returns
 * most node kinds unchanged and builds a wrapper only for the remaining kinds, and only when
 * forceTransform is false.
 */
package android.core

object ExpressionNodeFactory {
    /**
     * These are the type names createNode matches; they are var, so reassigning one changes which
     * input string selects that node kind.
     */
    var group: String = "Group"
    var binarySequence: String = "BinarySequence"
    var braces: String = "Braces"
    var empty: String = "Empty"
    var function: String = "Function"
    var variable: String = "Variable"
    var number: String = "Number"
    var matrix: String = "Matrix"
    var interval: String = "Interval"
    var placeholder: String = "Placeholder"

    fun wrapNode(
        node: GameNode,
        parent: GameNode?,
        forceTransform: Boolean,
        forceWrap: Boolean
    ): GameNode {
        if (node is CompositeNode) {
            return node
        }

        // Do not add braces when the parent is a placeholder node without a parent
        if (!forceWrap && ExpressionHelper.isPlaceholderNode(parent)) {
            // With forceWrap false, a child whose parent is a placeholder with no parent of its
            // own stays bare, and this is checked before any of the type checks below.
            if (parent!!.getParent() == null) {
                return node
            }
        }

        if (node is EditableNumber) {
            return node
        }

        if (node is CellGrid) {
            return node
        }

        if (node is GroupNode2) {
            return node
        }

        // An existing GroupNode gets the same locked and forced flags a new wrapper gets, in
        // place, so it is never wrapped a second time.
        if (node is GroupNode) {
            node.locked2 = true
            node.forced = true
            return node
        }

        if (node is Bound) {
            return node
        }

        // When forceTransform is false, parent must be non-null or the !! below throws.
        if (!forceTransform) {
            val grandparent: GameNode? = parent!!.getParent()
            val helper = ExpressionHelper
            // A node is wrapped unless its parent is a placeholder whose grandparent is an
            // operator, a function call or an index node; a node under any other parent, such as a
            // plain group, always gets wrapped.
            if (!helper.isPlaceholderNode(parent) ||
                !helper.isOperatorNode(grandparent) &&
                !helper.isFunctionCall(grandparent) &&
                !helper.isIndexNode(grandparent)
            ) {
                val braces2 = GroupNode()
                braces2.locked2 = true
                braces2.forced = true
                braces2.replaceChild(node)

                return braces2
            }
        }

        return node
    }

    fun createNode(type: String): GameNode? {
        if (type == group) {
            return CompositeNode()
        }
        if (type == binarySequence) {
            return FormulaChain()
        }
        if (type == braces) {
            return GroupNode()
        }
        if (type == empty) {
            return PlaceholderNode()
        }
        if (type == function) {
            return GroupNode2()
        }
        // The function and variable names both yield a GroupNode2; only the variable name also
        // sets the VARIABLE mode.
        if (type == variable) {
            val variable = GroupNode2()
            variable.setMode(Operator.VARIABLE)
            return variable
        }
        if (type == number) {
            return EditableNumber()
        }
        if (type == matrix) {
            return CellGrid()
        }
        if (type == interval) {
            return Bound()
        }
        if (type == placeholder) {
            return CellReference()
        }
        return null
    }
}
