package android.core

/** A node of the expression tree that the ADVANCED editor builds and the engine rewrites. */
typealias GameNode = Node

// The files that name the node GameNode reach its members in the other form (getParent() for
// parent, childCount for getChildCount() ...); these give Node's members under those forms.

fun Node.getParent(): Node? = parent

fun Node.setParent(node: Node?) {
    parent = node
}

fun Node.getChildCount(): Int = childCount

fun Node.getMaxStatus(): Int = maxStatus

fun Node.isZeroTerminal(): Boolean = isZeroTerminal

fun Node.isOneTerminal(): Boolean = isOneTerminal

fun Node.getChildren(): MutableList<Node>? = children

fun Node.setChildren(list: List<Node>?) {
    children = list?.toMutableList()
}

fun Node.getOpen(): Boolean = open

fun Node.isOpen(): Boolean = open

fun Node.setOpen(value: Boolean) {
    open = value
}

fun Node.getMarked(): Boolean = marked

fun Node.getUserData(): Any? = userData

fun Node.setSatisfied(value: Boolean) {
    satisfied = value
}

var Node.status: Int
    get() = getStatus()
    set(value) = setStatus(value)

var Node.nodeType: ErrorCode
    get() = getNodeType()
    set(value) = setNodeType(value)

val Node.isTerminal: Boolean get() = isTerminal()

val Node.firstChild: Node? get() = getFirstChild()

val Node.root: Node get() = getRoot()

val Node.childListSize: Int get() = getChildListSize()

val Node.markedChild: Node? get() = getMarkedChild()

val Node.markedRoot: Node? get() = getMarkedRoot()

val Node.isActive: Boolean get() = isActive()

val Node.isLinkedWin: Boolean get() = isLinkedWin()

val Node.isMarked: Boolean get() = marked

val Node.isFlagged: Boolean get() = marked

val Node.isDeadEnd: Boolean get() = isDeadEnd()

fun Node.isRoot(): Boolean = parent == null

/** The selection's start and end child indices (-1 where a side has none). */
fun Node.markIndices(): Pair<Int, Int> = getResultChildIndices()

@get:JvmName("openValue")
@set:JvmName("assignOpen")
var Node.isOpen: Boolean
    get() = open
    set(value) {
        open = value
    }

val Node.isValid: Boolean get() = isValid()

val Node.zeroOutcome: Answer? get() = getZeroOutcome()

val Node.oneOutcome: Answer? get() = getOneOutcome()

/** Readies the node for an evaluation: reopens it (and its children) as refresh does. */
fun Node.prepare(keepClosed: Boolean) = refresh(keepClosed)

/** Marks the node at the position on the side (setMark), as the tree parser names it. */
fun Node.setIndex(side: Side, position: Int) = setMark(side, position)

/** A copy of the node (the copy-constructor form the older callers use): with its children when deep. */
fun Node(source: Node, deep: Boolean = true): Node = source.copyNode(deep)

/** A copy of the node and all its children. */
fun Node.deepCopy(): Node = copyNode(true)

fun Node.copy(deep: Boolean): Node = copyNode(deep)

/** Whether the node equals the other in the given mode (canApply). */
fun Node.matches(other: Node, mode: EqualityMode): Boolean = canApply(other, mode)

fun Node.isEqualTo(other: Node, mode: EqualityMode): Boolean = canApply(other, mode)
