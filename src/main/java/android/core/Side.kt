package android.core

/** A side of a node or a range: left/right (L/R), start/end, top/bottom, inner/outer. */
enum class Side {
    BOTTOM, BOTTOM_EXIT, END, FIRST, INNER, L, LEFT, LOWER, OUTER, R, RIGHT, SECOND, START, TOP, TOP_EXIT,
    UPPER
}
