package android.core

/** Which matrix or derivative job an operation runs. */
enum class DerivativeMode {
    DECOMPOSE, DETERMINANT, DETERMINANT_DIAGONAL, RANK, ROOTS, SOLUTIONS, TRACE;
}
