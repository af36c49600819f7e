package android.core

/** The kind of a fraction node's result. */
enum class ResultKind {
    NONE, NUMERIC, POLYNOMIAL;
}
