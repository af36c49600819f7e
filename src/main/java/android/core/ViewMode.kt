package android.core

/** How a variable's value row is shown; its menu names the copy commands after it. */
enum class ViewMode {
    STANDARD
}
