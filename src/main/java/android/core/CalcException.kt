package android.core

class CalcException(val payload: ErrorCode) : RuntimeException() {
    /** The error code (the form the solvers read it in). */
    val code: ErrorCode get() = payload

    fun code(): ErrorCode = payload

    companion object
}
