package android.core

/**
 * The kind of a result page or menu entry (the main, secondary and further choices shown for a
 * result), and the actions and presentation options of a result or selection (Option).
 */
enum class Category {
    ACTION_FIRST, ACTION_SECOND, ALPHA, ANGLE_SYSTEM, APPLY, BASIC, BRAVO, CAN_EXECUTE, CHARLIE, COMMON, COPY, COPY_TEXT,
    DECIMAL, DEFAULT, DELTA, DETAIL, ECHO, EDIT, EXECUTE, EXTENDED, EXTRA, F, FIRST, HiPER, INSERT, L, MAIN, MIXED, NONE,
    OPEN, PRIMARY, RESULT, SECOND, SECONDARY, SHOW_RESULT, SHOW_TEXT, SIDE, SIMPLE, SPECIFIC, STANDARD, THIRD, d, g, k, m
}
