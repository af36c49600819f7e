/*
 * Holds a node, compared by identity, with a position, plus a helper that XORs each character of a
 * string with a per-position key.
 */
package android.core

class CursorPointer(val node: GameNode, val position: Int) {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is CursorPointer) return false
        val that = other
        return that.node === node && that.position == position
    }

    override fun hashCode(): Int {
        return node.hashCode() * 31 + position
    }

    override fun toString(): String {
        return "CursorPointer(node=$node, pos=$position)"
    }

    companion object {
        // Characters are XORed pairwise from the end: odd offsets with 9, even with 1
        @JvmStatic
        fun unscramble(obj: Any?): String {
            val key = obj as String
            val n = key.length
            val dest = CharArray(n)
            // Parity follows the end: for length 3, index 2 gets 9, index 1 gets 1 and index 0
            // gets 9. An argument that is not a String fails the cast.
            for (i in n - 1 downTo 0 step 2) {
                val j = i - 1
                dest[i] = (key[i].code xor 9).toChar()
                if (j < 0) break
                dest[j] = (key[j].code xor 1).toChar()
            }
            return String(dest)
        }
    }
}
