package android.core

/** How an evaluation request treats its input and output (plain, standard writing, sums kept as sums). */
enum class DefaultPolicy {
    DEFAULT, NORMAL, STANDARD, SUMMATION
}
