package android.core

/** A [Calculation] that could not give its result (the evaluation failed, or nothing was calculated yet); ConversionsActivity catches it. */
class CalculationException(val error: ErrorCode?) : Exception() {
    constructor() : this(null)
}
