package android.core

/** How a page turns its source into the expression it shows (ExpressionNode names the default form). */
enum class TransformMode {
    DEFAULT
}
