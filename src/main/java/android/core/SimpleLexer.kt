package android.core

/** Which reading of the input an evaluation request takes: for display or for evaluation. */
enum class SimpleLexer {
    DISPLAY, EVALUATION
}
