package android.core

/** How a [StackLayout] places its children: the second pinned to the bottom, or all stacked from the bottom up. */
enum class StackMode {
    SPLIT,
    BOTTOM_UP
}
