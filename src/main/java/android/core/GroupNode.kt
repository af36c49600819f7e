/*
 * A game-tree node that wraps one child node and adds two flags, locked2 and forced. Each flag
 * combines with a LOCKED selection state to decide whether the node counts as visible or expanded.
 * Terminal checks, move application, matching and acceptance all delegate to the child. Copying,
 * serialization, equality and hashing carry the child together with both flags. Replacing the
 * child keeps parent links consistent and marks the node dirty.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class GroupNode : GameNode, Serializable {

    /**
     * This is the wrapped node. getChild, isTerminal, canApply, canAccept and toString dereference
     * it with !!, so it must be set before they run.
     */
    private var child: GameNode? = null
    var label: String = ExpressionNodeFactory.braces
    @set:JvmName("assignLocked2")
    var locked2: Boolean = false
    @set:JvmName("assignForced")
    var forced: Boolean = false

    val isLocked: Boolean
        get() = locked2

    val isForced: Boolean
        get() = forced

    fun setLocked2(locked: Boolean) {
        locked2 = locked
    }

    fun setForced(forced: Boolean) {
        this.forced = forced
    }

    constructor() : super() {
        locked2 = false
        forced = false
    }

    constructor(node: GroupNode, del: Boolean, addmed: Boolean) : super(node, del, addmed) {
        // The source's child is copied with the same del and addmed flags, and the copy's parent
        // is pointed at this node; a null child stays null.
        val copied = node.child?.copyNode(del, addmed)
        this.child = copied
        copied?.setParent(this)
        locked2 = node.locked2
        forced = node.forced
    }

    fun getChild(): GameNode {
        return this.child!!
    }

    override fun isTerminal(): Boolean {
        // This is true once status reaches maxStatus (1). Below that, an unexpanded group reports
        // its child's terminality and an expanded one is never terminal.
        if (status == maxStatus) {
            return true
        }
        return if (!isExpanded) {
            this.child!!.isTerminal
        } else false
    }

    override val maxStatus: Int
        get() = 1

    override val isZeroTerminal: Boolean
        get() = isVisible


    val isVisible: Boolean
        get() {
            // Either locked2 or a true LOCKED state from SelectionUtil makes this true; a null
            // state counts as false.
            val b = SelectionUtil.stateFor(this, Kind.LOCKED)
            return locked2 || b != null && b!!
        }

    override fun describe(): String {
        return label
    }

    override fun hashCode(): Int {

        // Child hash, locked2 and forced are folded with 31. For example, child hash 2, locked2
        // true and forced false give (2*31+1)*31+0 = 1953.
        return ((if (this.child == null) 0 else this.child.hashCode()) * 31 + (if (locked2) 1 else 0)) * 31 + (if (forced) 1 else 0)
    }

    override fun hasWinningChild(): Boolean {
        // After the base call, both flags are set. The result is true only if at least one flag
        // was false beforehand, so a second call returns false.
        super.hasWinningChild()
        val modifiedBefore = !this.locked2 || !this.forced
        this.locked2 = true
        this.forced = true
        return modifiedBefore
    }

    override val isOneTerminal: Boolean
        get() = isExpanded


    override val childCount: Int
        get() = 1

    override fun getChild(index: Int): GameNode {
        // Only index 0 passes, since childCount is 1.
        Preconditions.check(index < childCount, "")
        return getChild()
    }

    override fun insertChild(position: Int, field: GameNode) {
        Preconditions.check(position < childCount, "")
        replaceChild(field)
    }

    override fun applyMove(m: ChildNode?) {
        // The method runs only while open, and every path that passes this check clears open, so
        // later calls return at once. With a child, the move goes to the child first and its
        // children are adopted. If the child has none, its nodeType is copied and the method stops
        // before nodeType is reset to NONE.
        if (!open) {
            return
        }
        val current = this.child
        if (current != null) {
            current.applyMove(m)
            Builder.instance.record()
            val cchildren = current.children
            if (cchildren == null) {
                children = null
                nodeType = current.nodeType
                open = false
                return
            }
            children = cchildren
        } else {
            children = null
        }

        Builder.instance.record()
        nodeType = ErrorCode2.NONE

        open = false
    }

    val isExpanded: Boolean
        get() {
            // This uses the same LOCKED lookup as isVisible, but pairs it with forced instead of
            // locked2.
            val b = SelectionUtil.stateFor(this, Kind.LOCKED)
            return forced || b != null && b!!
        }

    override fun canApply(cond: GameNode, m: EqualityMode): Boolean {
        return if (cond !is GroupNode) {
            false
        } else getChild().canApply(cond.getChild(), m)
    }

    override fun canAccept(generated: GameNode): Boolean {
        // Only another GroupNode with equal locked2 and forced qualifies, and only if this node's
        // child accepts its child.
        if (generated !is GroupNode) {
            return false
        }
        if (locked2 != generated.locked2) {
            return false
        }
        if (forced != generated.forced) {
            return false
        }
        return if (!getChild().canAccept(generated.getChild())) {
            false
        } else true
    }

    fun replaceChild(newChild: GameNode) {

        // The old child is detached first so it no longer points here; then the new child is
        // attached and this node is marked dirty.
        this.child?.setParent(null)

        this.child = newChild

        newChild.setParent(this)

        markDirty()
    }

    override fun copyNode(deep: Boolean, addmed: Boolean): GameNode {
        return GroupNode(this, deep, addmed)
    }

    @Throws(IOException::class)
    override fun writeState(out: ObjectOutputStream) {
        // Fields are written in this order: locked2, forced, the child, then base state. readState
        // must read them in exactly this order.
        out.writeBoolean(locked2)
        out.writeBoolean(forced)

        codec.writeNode(this.child, out)
        super.writeState(out)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readState(`in`: ObjectInputStream, od: StreamOptions?) {
        locked2 = `in`.readBoolean()
        forced = `in`.readBoolean()

        val c = codec.readNode(`in`, od)
        // An existing child is swapped through replaceChild, so it gets detached and the node is
        // marked dirty. Otherwise the read node is attached directly; either way it must be
        // non-null.
        if (this.child != null) {
            this.replaceChild(c!!)
        } else {
            child = c
            c!!.setParent(this)
        }
        super.readState(`in`, od)
    }

    override fun toString(): String {
        var text = toStateString() + ExpressionNodeFactory.braces + ""

        text = text + (if (locked2) "true" else "false")
        text = text + ""
        text = text + (if (forced) "true" else "false")
        text = text + ""
        text = text + getChild()


        return text + ""
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj)
            return true
        if (obj == null)
            return false
        if (this.javaClass != obj.javaClass)
            return false
        if (!super.equals(obj))
            return false
        val other2 = obj as GroupNode
        if (forced != other2.forced)
            return false
        if (locked2 != other2.locked2)
            return false
        if (this.child == null) {
            if (other2.child != null)
                return false
        } else if (this.child != other2.child)
            return false
        return true
    }

    companion object
}
