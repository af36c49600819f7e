package android.core

/** Which matrix or derivative job an operation runs. */
enum class DerivativeMode {
    DECOMPOSE, DETERMINANT, DETERMINANT_DIAGONAL, RANK, ROOTS, SOLUTIONS, TRACE;

    /** The result pages' version (`Formula2`) names two of the jobs by their obfuscated letters. */
    companion object {
        /** The decomposition, whose page shows its parts. */
        val g: DerivativeMode get() = DECOMPOSE

        /** The determinant, after which a singular matrix is noted. */
        val L: DerivativeMode get() = DETERMINANT
    }
}
