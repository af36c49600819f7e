package android.core

/**
 * A place in an expression tree: the child slot [index] of [node]. The solvers walk a node's
 * children by moving [index].
 */
class Cell @JvmOverloads constructor(@JvmField var node: GameNode, @JvmField var index: Int = 0) {

    fun getNode(): GameNode = node

    fun setIndex(index: Int) {
        this.index = index
    }

    override fun equals(other: Any?): Boolean =
        other is Cell && other.node === node && other.index == index

    override fun hashCode(): Int = System.identityHashCode(node) * 31 + index

    companion object {
        // Decoders of hidden texts whose scheme is lost: they hand their input back.
        @JvmStatic
        fun decodeName(value: Any?): String = value as String

        @JvmStatic
        fun decodeString(value: Any?): String = value as String

        @JvmStatic
        fun resolveKey(value: Any?): String = value as String
    }
}
