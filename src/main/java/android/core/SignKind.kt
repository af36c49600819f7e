package android.core

/** The sign an operand carries before its trailing placeholder (ExpressionFormatter): none, + or -. */
enum class SignKind {
    NONE, POSITIVE, NEGATIVE
}
