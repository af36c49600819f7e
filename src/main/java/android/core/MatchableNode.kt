package android.core

/** A node that decides itself whether a number matches it approximately (EditableNumber.canApply asks it). */
interface MatchableNode {
    fun matches(number: EditableNumber): Boolean
}
