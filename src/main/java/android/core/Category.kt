package android.core

/** The kind of a result page or menu entry: the main, secondary and further choices shown for a result. */
enum class Category {
    ACTION_FIRST, ACTION_SECOND, ALPHA, BRAVO, CHARLIE, COMMON, DELTA, ECHO, EXTRA, F, FIRST, HiPER, L, MAIN,
    NONE, PRIMARY, SECOND, SECONDARY, SHOW_TEXT, SIDE, SIMPLE, SPECIFIC, THIRD, d, g, k, m
}
