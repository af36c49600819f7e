/*
 * Represents an expression node made of an ordered list of child nodes, each linked back to it
 * through its parent field. The mutators keep those links in step and call markDirty. applyMove
 * works on every child first, then combines the children's child lists through the root of the
 * given node, storing either the result or an error code in nodeType. Matching, equality and
 * serialization all walk the children pairwise by index. writeState and readState must stay in the
 * same order: child count, each child, then the superclass state.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class CompoundExpression : Node, Serializable {
    private val typeName: String

    constructor() {
        typeName = ExpressionNodeFactory.group
        children3 = ArrayList<Node>()
    }

    /**
     * Deep copy: each child is copied with the same mark and lock flags and re-parented to the new
     * node, so the copy shares no children with the source.
     */
    constructor(
        source: CompoundExpression,
        copyMarks: Boolean,
        copyLocks: Boolean) : super(source, copyMarks, copyLocks) {
        typeName = ExpressionNodeFactory.group
        children3 = ArrayList<Node>()
        val count = source.childCount
        for (i in 0..<count) {
            val node = source.getChild3(i)
            val newNode = node.copyNode(copyMarks, copyLocks)
            children3.add(newNode)
            newNode.parent = this
        }
    }

    /**
     * Returns the live list, so changes made through it skip the parent links and markDirty.
     */
    open fun getChildren2(): MutableList<Node> {
        return children3
    }

    open fun removeChildAt(i: Int) {
        val node = children3[i]
        children3.removeAt(i)
        node.parent = null
        markDirty()
    }

    /**
     * Runs at most once per opening, because every path that finishes sets open to false. Each
     * child is processed in order. The first child that ends with no firstChild provides the error
     * code; e.g. if children 2 and 3 both fail with codes A and B, nodeType becomes A. Children
     * whose children list is null are left out of children2, so it can be shorter than the child
     * count. node is dereferenced only when no child failed, and then it must be non-null with a
     * root.
     */
    override fun applyMove(node: ChildNode?) {
        if (!open) {
            return
        }
        History.recorder.record()
        var error = ErrorCode.NONE
        var hasError = false
        val count = children3.size
        val children2 = ArrayList<MutableList<Node>>()
        for (i in 0..<count) {
            val child = children3[i]
            child.applyMove(node)
            History.recorder.record()
            if (child.firstChild == null) {
                hasError = true
                if (error == ErrorCode.NONE) {
                    error = child.nodeType
                }
            }
            if (child.children != null) {
                children2.add(child.children!!)
            }
        }
        if (hasError) {
            History.recorder.record()
            children = null
            nodeType = error
            open = false
            return
        }
        try {
            val c = node!!.root!!
            children = c.evaluate(children2, this)
        } catch (err: CalcException) {
            History.recorder.record()
            children = null
            nodeType = err.payload
            open = false
            return
        }
        History.recorder.record()
        nodeType = ErrorCode.NONE
        open = false
    }

    override fun copyNode(copyMarks: Boolean, copyLocks: Boolean): Node {
        return CompoundExpression(this, copyMarks, copyLocks)
    }

    override fun describe(): String {
        return typeName
    }

    /**
     * Built from the state string, the group name and each child's string form, in child order.
     */
    override fun toString(): String {
        var output = toStateString()
        output = output + ExpressionNodeFactory.group
        output += ""
        val count = childCount
        for (i in 0..<count) {
            if (i > 0) {
                output += ""
            }
            output += getChild(i)
        }
        output += ""

        return output
    }

    /**
     * True only for another CompoundExpression with the same child count whose children all match
     * pairwise under the mode. The check stops at the first mismatch, and two childless nodes
     * match.
     */
    override fun canApply(other: Node, mode: EqualityMode): Boolean {
        if (other !is CompoundExpression) {
            return false
        }
        val count = this.childCount
        if (count != other.childCount) {
            return false
        }
        for (i in 0..<count) {
            val child = this.getChild3(i)
            if (!child.canApply(other.getChild3(i), mode)) {
                return false
            }
        }
        return true
    }

    /**
     * Same pairwise, same-count rule as canApply, using canAccept on each child.
     */
    override fun canAccept(other: Node): Boolean {
        if (other !is CompoundExpression) {
            return false
        }
        val count = this.childCount
        if (count != other.childCount) {
            return false
        }
        for (i in 0..<count) {
            val child = this.getChild3(i)
            if (!child.canAccept(other.getChild3(i))) {
                return false
            }
        }
        return true
    }

    override fun isTerminal(): Boolean {
        // A node with no marked child is never terminal.
        val status = markedChild ?: return false
        return status.isTerminal()
    }

    override val maxStatus: Int
        get() = 1

    override val isZeroTerminal: Boolean
        get() = false

    override val isOneTerminal: Boolean
        get() = false

    /**
     * The superclass's equality must hold and the child lists must be equal in order. hashCode
     * uses only the children, which stays consistent because equal nodes have equal lists.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompoundExpression) return false
        if (!super.equals(other)) return false

        if (children3 != other.children3) return false

        return true
    }

    override fun hashCode(): Int {
        return children3.hashCode()
    }

    @Throws(IOException::class)
    override fun writeState(stream: ObjectOutputStream) {
        val count = childCount
        stream.writeInt(count)
        for (i in 0..<count) {
            val child = getChild(i)
            Node.codec.writeNode(child, stream)
        }
        super.writeState(stream)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readState(stream: ObjectInputStream, options: StreamOptions?) {
        // Clears existing children one at a time from the front, detaching each. The count is
        // captured first because the size shrinks on each removal.
        val count = childCount
        for (i in 0..<count) {
            removeChildAt(0)
        }
        val size = stream.readInt()
        for (i in 0..<size) {
            // A null node from the stream throws here.
            val node = codec.readNode(stream, options)!!
            children3.add(i, node)
            node.parent = this
        }
        super.readState(stream, options)
    }

    override val childCount: Int
        get() = children3.size

    open fun getChildList(): MutableList<Node> {
        return children3
    }

    /**
     * Inserts at i and shifts later children right.
     */
    open fun insertChild3(i: Int, node: Node) {
        children3.add(i, node)
        node.parent = this
        markDirty()
    }
    open fun getChild3(i: Int): Node {
        return children3.get(i)
    }
    fun addChild(child: Node) {
        children3.add(child)
        child.parent = this
        markDirty()
    }
    /**
     * Despite its name this replaces the child at i rather than shifting, and detaches the old
     * child. i must already exist.
     */
    override fun insertChild(i: Int, child: Node) {
        children3.get(i).parent = null
        children3.set(i, child)
        children3.get(i).parent = this
        markDirty()
    }

    open fun replaceChildAt(i: Int, child: Node) {
        children3.get(i).parent = null
        children3.set(i, child)
        child.parent = this
        markDirty()
    }
    override fun getChild(i: Int): Node {
        return children3.get(i)
    }
    open var children3: MutableList<Node>

    companion object
}
