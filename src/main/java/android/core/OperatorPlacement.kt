package android.core

/** Where an operator stands in a node (ExpressionHelper.findOperatorKind): at its top, only inside a child, or nowhere. */
enum class OperatorPlacement {
    TOP_LEVEL, NESTED, ABSENT
}
