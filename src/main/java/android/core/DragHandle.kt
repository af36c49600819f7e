package android.core

/** The corner of the crop rectangle that a drag holds. */
enum class DragHandle {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT
}
