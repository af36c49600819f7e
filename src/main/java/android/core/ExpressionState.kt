/*
 * Holds a pair of expression nodes, with equality and hashing based on both. The copy constructor
 * shares the same nodes, while copy() deep-copies each one with copyNode(true).
 */
package android.core

class ExpressionState(var primary: GameNode, var secondary: GameNode) {

    /**
     * Copy
     */
    constructor(other: ExpressionState) : this(other.primary, other.secondary)

    fun isSecondaryValid(): Boolean = ExpressionHelper.isZeroValued(secondary)
    /**
     * Compares the secondary node by equality against the shared true and false nodes.
     */
    fun isSecondaryOne(): Boolean = secondary == ExpressionHelper.trueNode
    fun isSecondaryZero(): Boolean = secondary == ExpressionHelper.falseNode

    fun copy(): ExpressionState = ExpressionState(primary.copyNode(true), secondary.copyNode(true))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExpressionState) return false

        if (primary != other.primary) return false
        if (secondary != other.secondary) return false

        return true
    }

    override fun hashCode(): Int {
        var result = primary.hashCode()
        // Combines both hashes with the usual multiplier 31, matching equals, which compares both
        // fields.
        result = 31 * result + secondary.hashCode()
        return result
    }

    override fun toString(): String {
        return "${""}${primary}${""}${secondary}${""}"
    }
}
