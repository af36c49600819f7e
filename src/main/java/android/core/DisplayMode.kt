package android.core

/** How a display line or value is shown (normal, large, compact, editing, the result...); palettes keep values per mode. */
enum class DisplayMode {
    NORMAL,
    DEFAULT,
    STANDARD,
    PRIMARY,
    SECONDARY,
    LARGE,
    SMALL,
    FULL,
    COMPACT,
    POCKET,
    EXPANDED,
    EDIT,
    CURSOR,
    CUSTOM,
    MARKS,
    CONTENT,
    RESULT,
    PLAIN,
    LABELED,
    DECIMAL,
    ALTERNATE,
    HiPER,
    g,
    k
}
