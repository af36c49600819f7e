package android.core

/** How a view sizes and aligns its content. */
enum class Align {
    DEFAULT,
    START,
    RIGHT,
    MINIMUM,
    CONTENT,
    CONTENT_MINIMUM,
    CONTENT_MINIMUM_PADDED
}
