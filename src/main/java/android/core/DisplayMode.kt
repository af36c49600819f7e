package android.core

/** How a display line or value is shown (normal, large, compact, editing, the result...); palettes keep values per mode (the size classes of the screen too:
 * LANDSCAPE, LARGE, NORMAL, COMPACT, which the themes name ScreenMode, LayoutMode or CalcMode). */
enum class DisplayMode {
    NORMAL,
    LANDSCAPE,
    SCALED,
    MONO,
    DIMENSION,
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
    PICK,
    SAVE,
    g,
    k;

    companion object {
        // The keypad's measuring modes (KeypadMode, CellView): AUTO is the keypad without a size qualifier of its
        // own, which measures its keys as the NORMAL (BASIC) keypad does.
        @JvmField val AUTO = DEFAULT
        @JvmField val BASIC = NORMAL
    }
}
