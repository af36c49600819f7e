package android.core

/**
 * How much of the editor's view a change touches, from the least to the most: the editor keeps
 * the pending one of the highest priority and hands it to its listeners.
 */
enum class Update {
    g, m, EDIT, CHANGED, CONTENT, FULL;

    fun getPriority(): Int = ordinal
}
