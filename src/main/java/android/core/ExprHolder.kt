/*
 * Serializable holder of an expression root plus an inverted flag, compared and hashed by both
 * fields. Copies build their root through copyNode, and writeState and readState stream the root
 * through GameNode.codec followed by the flag; older streams keep an operator name in place of the
 * flag.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class ExprHolder(var root: GameNode?, var inverted: Boolean) : Serializable {

    constructor(): this(null, false)

    /**
     * A null root stays null; otherwise copyNode(copySymbols) supplies the new root, and inverted
     * is carried over.
     */
    constructor(
        source: ExprHolder,
        copySymbols: Boolean,
    ): this(
        source.root?.copyNode(copySymbols),
        source.inverted
    )

    fun applyTo(
        pointer: CursorPointer,
    ) {
        pointer.node.propagateResult()
        pointer.node.status = pointer.position
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ExprHolder) {
            return false
        }
        if (inverted != other.inverted) {
            return false
        }
        if (root != other.root) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Matches equals by hashing both fields: a null root with inverted true gives 31 * 0 +
        // 1231 = 1231.
        return 31 * (root?.hashCode() ?: 0) + inverted.hashCode()
    }

    fun isSpecial(): Boolean {
        return root is PlaceholderNode
    }

    fun currentRoot(): GameNode? {
        LocaleText.instance.ensureLoaded()
        return root
    }

    override fun toString(): String {
        val text = currentRoot().toString()
        return if (inverted) text + "" else text
    }

    @Throws(IOException::class)
    fun writeState(
        stream: ObjectOutputStream,
    ) {
        GameNode.codec.writeNode(root, stream)
        stream.writeBoolean(inverted)
    }

    fun detach(
        node: GameNode,
    ) {
        node.propagateResult()
    }

    fun reevaluate(appendNew: Boolean) {
        root!!.refresh(appendNew)
    }

    /**
     * Follows markedChild links from the root and returns the deepest node reached; it returns
     * null when the root is unmarked, and a null root throws.
     */
    fun lastNode(): GameNode? {
        LocaleText.instance.ensureLoaded()
        val start = currentRoot()!!
        if (!start.marked)
            return null
        var last: GameNode = start
        var current: GameNode? = start
        while (current != null) {
            val next = current.markedChild
            last = current
            current = next
        }
        return last
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readState(
        stream: ObjectInputStream,
        version: Version,
    ) {
        root = GameNode.codec.readNode(stream, version)
        // From major version 47 the flag is a boolean; older streams hold an operator name, and
        // inverted is true only for EB, while an unknown name makes valueOf throw.
        if (version.isAtLeastMajor(47)) {
            inverted = stream.readBoolean()
            return
        }
        val name = stream.readUTF()
        inverted = Operator.valueOf(name) == Operator.EB
    }

    companion object
}

fun ExprHolder.setRoot(node: GameNode?) {
    root = node
}
