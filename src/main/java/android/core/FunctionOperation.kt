package android.core

/** What a matrix function page computes from its grid (FunctionApplication). */
enum class FunctionOperation {
    RATIO, DETERMINANT, PROJECTION, INTEGRAL, DERIVATIVE, TRACE
}
