/*
 * Expression tree node with exactly two children and an open/closed flag for each, plus cached
 * limit and threshold values that are cleared when the matching child is replaced. setFirst and
 * setSecond detach the old child, set the new child's parent and mark the node dirty; the copy
 * constructor copies both children and reparents the copies. writeState and readState stream both
 * children, then both flags, then the base state, and the two must keep that order. Equality,
 * hashing, canAccept and canApply all compare both children and both flags.
 */
package android.core

import cz.syredex.utils.decodeText
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.BigDecimal

class Valve : Node, Serializable {

    /**
     * Returned by describe, so it takes part in equals and hashCode.
     */
    var name: String = ExpressionNodeFactory.interval
    var node1: Node? = null
    var node2: Node? = null
    var status1 = false
    var status2 = false
    /**
     * Cached values tied to the children: setFirst clears limit and setSecond clears threshold.
     * The copy constructor carries both over, but writeState does not write them.
     */
    var limit: BigDecimal? = null
    var threshold: BigDecimal? = null

    /**
     * Leaves both children null and both ends open.
     */
    constructor():this(false, null as Node?, null as Node?, false) {
    }

    constructor(firstClosed: Boolean, firstNode: Node?, secondNode: Node?, secondClosed: Boolean) {
        node1 = firstNode
        node2 = secondNode
        status1 = firstClosed
        status2 = secondClosed
    }

    /**
     * deep and withState go to the base class and to each child's copyNode; the limit and
     * threshold references are shared with the source.
     */
    constructor(source: Valve, deep: Boolean, withState: Boolean) : super(source, deep, withState) {
        node1 = source.node1?.copyNode(deep, withState)
        node1?.setParent(this)
        node2 = source.node2?.copyNode(deep, withState)
        node2?.setParent(this)
        status1 = source.status1
        status2 = source.status2
        limit = source.limit
        threshold = source.threshold
    }

    var first: Node?
        @JvmName("firstNode") get() = node1
        @JvmName("assignFirst") set(node) = setFirst(node!!)

    var second: Node?
        @JvmName("secondNode") get() = node2
        @JvmName("assignSecond") set(node) = setSecond(node!!)

    /**
     * Index 0 replaces the first child and index 1 the second; nothing is shifted.
     */
    override fun insertChild(index:Int, node:Node) {
        Assert.check(index < getChildCount(), decodeText(""))
        if (index == 0) {
            setFirst(node)
        } else {
            setSecond(node)
        }
    }

    /**
     * Detaches the old child before attaching the new one, marks the node dirty and drops the
     * cached threshold; setFirst does the same for limit.
     */
    fun setSecond(node:Node) {
        val previous = node2

        previous?.setParent(null)
        node2 = node
        node.setParent(this)
        markDirty()
        threshold = null
    }

    fun getSecondStatus() = status2

    fun setSecondStatus(closed: Boolean) {
        status2 = closed
    }

    fun setFirstStatus(closed: Boolean) {
        status1 = closed
    }

    fun getFirstStatus() = status1

    fun setFirst(node:Node) {
        val previous = node1

        previous?.setParent(null)
        node1 = node
        node.setParent(this)
        markDirty()
        limit = null
    }

    /**
     * Moving children is not supported, and this always throws.
     */
    override fun applyMove(node: ChildNode?) {
        throw CalcException(ErrorCode.UNSUPPORTED)
    }

    override fun copyNode(deep: Boolean, withState: Boolean): Node = Valve(this, deep, withState)

    /**
     * Always 2, so getChild and insertChild accept only 0 and 1.
     */
    override val childCount: Int get() = 2

    override fun getChild(index:Int):Node {
        Assert.check(index < getChildCount(), decodeText(""))
        if (index == 0) {
            return node1!!
        } else {
            return node2!!
        }
    }

    /**
     * True only when both ends are closed and the first child matches the second under EXACT; it
     * throws if either child is null.
     */
    fun isConducting():Boolean = (status1 && (node1!!.canApply(node2!!, EqualityMode.EXACT)) && status2)

    /**
     * Equal only if the base class agrees and the children, flags and describe text all match;
     * hashCode mixes the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Valve) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        if (node1 != other.node1 || node2 != other.node2 || status1 != other.status1 || status2 != other.status2) {
            return false
        }
        return this.describe() == other.describe()
    }


    /**
     * The text is the state string and the interval name, then closed or open for the first end,
     * both children, and closed or open for the second end.
     */
    override fun toString():String {
        var str = toStateString() + ExpressionNodeFactory.interval + ""
        val str2 = if (status1) "closed" else "open"
        str += str2

        str += ""
        str += node1
        str += ""
        str += node2
        return (str + "" + if (status2) "closed" else "open") + ""
    }

    override fun hashCode():Int {
        val i = (if (node1 == null) 0 else node1!!.hashCode()) * 31
        return (((i + (if (node2 == null) 0 else node2!!.hashCode())) * 31 + status1.hashCode()) * 31 +
                status2.hashCode()) * 31 + this.describe().hashCode()
    }

    /**
     * Both flags must match, and each child must accept the other's matching child; a null child
     * matches only null.
     */
    override fun canAccept(other: Node): Boolean {
        if (other !is Valve) return false
        if (status1 != other.status1) return false
        if (status2 != other.status2) return false
        val ownFirst = node1
        if (ownFirst != null) {
            val otherFirst = other.node1 ?: return false
            if (!ownFirst.canAccept(otherFirst)) {
                return false
            }
        } else if (other.node1 != null) {
            return false
        }
        val ownSecond = node2
        if (ownSecond != null) {
            val otherSecond = other.node2
            return otherSecond != null && ownSecond.canAccept(otherSecond)
        }
        return other.node2 == null
    }

    /**
     * Reads in writeState's order. A child already present is replaced through setFirst or
     * setSecond, which also clears limit or threshold; otherwise the node read is attached
     * directly, and a null node throws.
     */
    override fun readState(stream: ObjectInputStream, options: StreamOptions?) {
        val firstNode = codec.readNode(stream, options)
        if (first != null) {
            setFirst(firstNode!!)
        } else {
            node1 = firstNode
            firstNode!!.setParent(this)
        }
        val secondNode = codec.readNode(stream, options)
        if (second != null) {
            setSecond(secondNode!!)
        } else {
            node2 = secondNode
            secondNode!!.setParent(this)
        }
        status1 = stream.readBoolean()
        status2 = stream.readBoolean()
        super.readState(stream, options)
    }

    /**
     * Status 1 is the terminal one, and it equals maxStatus.
     */
    override fun isTerminal():Boolean {
        return getStatus() == 1
    }


    /**
     * Compares the children under the given mode, then both flags. A node that is not a Valve
     * never matches, and null children throw.
     */
    override fun canApply(other: Node, mode: EqualityMode): Boolean {
        val otherValve: Valve

        if (other is Valve) {
            otherValve = other
        } else {
            return false
        }
        if (!node1!!.canApply(otherValve.node1!!, mode)) {
            return false
        }
        if (!node2!!.canApply(otherValve.node2!!, mode)) {
            return false
        }
        if (status1 != otherValve.status1) {
            return false
        }
        return status2 == otherValve.status2
    }

    override fun writeState(stream: ObjectOutputStream) {
        codec.writeNode(node1, stream)
        codec.writeNode(node2, stream)
        stream.writeBoolean(status1)
        stream.writeBoolean(status2)
        super.writeState(stream)
    }

    override val maxStatus: Int get() {
        return 1
    }

    override fun describe():String {
        return name
    }

    /**
     * Reports the node as terminal at both one and zero, whatever its state.
     */
    override val isOneTerminal: Boolean get() {
        return true
    }


    override val isZeroTerminal: Boolean get() {
        return true
    }

    companion object
}
