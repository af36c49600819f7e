package android.core

/**
 * What a polynomial solve found: the roots, the remaining leading factor (the polynomial equals
 * remainder * product of (x - root)), and whether only part of the roots was found.
 */
class SolveResult @JvmOverloads constructor(
    @JvmField var roots: MutableList<GameNode>,
    @JvmField var remainder: GameNode,
    @JvmField var partial: Boolean = false,
)
