/*
 * Models a tree of nodes that carries a cursor: the nodes on the path from the root to the cursor
 * are marked, and a marked node's status is -1 while the cursor is inside a marked child,
 * otherwise its position from 0 to maxStatus. advanceWith and retreatWith move the cursor by
 * recursing down the marked path. When a child cannot move, they hand the cursor to a sibling
 * through resetUpward, markUpward and stepRightmost or stepLeftmost. Side marks become Answer
 * results, and writeState and readState persist each node in a versioned stream.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

abstract class Node : Serializable {
  /**
   * Set to false by setNodeType and setSingleChild, and by a deep copy of a closed node; only a
   * closed node has its children written by writeState, and markDirty sets it back to true on
   * every ancestor.
   */
  var open: Boolean = true

  /**
   * Holds -1 unless the cursor stands at this node itself; setStatus checks the range
   * 0..maxStatus, while addStatus adds with no check.
   */
  private var status: Int = -1

  var children: MutableList<Node>? = null

  var satisfied: Boolean = false

  var locked: Boolean = false

  /**
   * Changed only by markUpward, resetUpward and readState.
   */
  var marked: Boolean = false
    private set

  /**
   * setMark keeps at most one mark per Side, and getResultFor turns the first match into an
   * Answer.
   */
  var marks: MutableList<Cursor>? = null

  @Transient var userData: Any? = null
  open var parent: Node? = null

  constructor()

  /**
   * source must be non-null. A deep copy copies children recursively through copyNode(true) and
   * takes over type and open; a shallow one has no children, type ErrorCode.f and is open. Marks
   * are rebuilt as new Cursor objects only when copyMarks is set.
   */
  constructor(source: Node?, deep: Boolean, copyMarks: Boolean) {
    if (deep) {
      if (source!!.children != null) {
        children = ArrayList()
        for (child in source.children!!) children!!.add(child.copyNode(true))
      } else {
        children = null
      }
      nodeType = source.nodeType
      open = source.open
    } else {
      children = null
      nodeType = ErrorCode.f
      open = true
    }
    satisfied = source!!.satisfied
    locked = source.locked
    if (copyMarks && source.marks != null) {
      marks = ArrayList()
      for (mark in source.marks!!) marks!!.add(Cursor(mark.type, mark.position))
    } else {
      marks = null
    }
  }

  abstract fun copyNode(deep: Boolean = false, copyMarks: Boolean = false): Node

  /** A copy of the node, its children copied too when [deep] (the form ConversionsActivity calls). */
  fun copy(deep: Boolean): Node = copyNode(deep)

  fun addStatus(i: Int) {
    status += i
  }

  fun getStatus(): Int = status

  /**
   * Reopens the node unless keepClosed is set and it has a children list that is all satisfied,
   * then repeats this for each child from getChild.
   */
  open fun refresh(keepClosed: Boolean, propagate: Boolean = true, force: Boolean = false) {
    if (!keepClosed || children == null || !allChildrenSatisfied()) open = true
    for (i in 0 until childCount) {
      getChild(i).refresh(keepClosed, propagate)
    }
  }

  /**
   * False for a null list, but true for an empty one.
   */
  fun allChildrenSatisfied(): Boolean {
    if (children == null) return false
    for (child in children!!) {
      if (!child.satisfied) return false
    }
    return true
  }

  abstract val maxStatus: Int

  open fun setStatus(value: Int) {
    Preconditions.checkPlain(marked)
    // With maxStatus 3, the values 0 to 3 pass and -1 or 4 fail.
    Preconditions.check(value >= 0, "" + value)
    Preconditions.check(value <= maxStatus)
    status = value
  }

  /**
   * Puts the cursor at this node's far end. A one-terminal node clears any marked child path and
   * takes status 1; otherwise the last child is marked and recurses. A childless zero-terminal
   * node takes 0, and any other node keeps its status.
   */
  open fun stepRightmost() {
    Preconditions.checkPlain(marked)
    if (isOneTerminal) {
      val current = getMarkedChild()
      current?.resetUpward()
      status = 1
      return
    }
    if (childCount > 0) {
      val last = getChild(childCount - 1)
      last.markUpward()
      last.stepRightmost()
      return
    }
    if (isZeroTerminal) {
      status = 0
      return
    }
  }

  /**
   * Mirror of stepRightmost, checking zero-terminal first, then the first child, then a childless
   * one-terminal node.
   */
  open fun stepLeftmost() {
    Preconditions.checkPlain(marked)
    if (isZeroTerminal) {
      val current = getMarkedChild()
      current?.resetUpward()
      status = 0
      return
    }
    if (childCount > 0) {
      val first = getChild(0)
      first.markUpward()
      first.stepLeftmost()
      return
    }
    if (isOneTerminal) {
      status = 1
      return
    }
  }

  open val isOneTerminal: Boolean
    get() = false

  // True when the mark stands at this node's end (its status is its last, or the part that decides it is).
  abstract fun isTerminal(): Boolean

  open val isZeroTerminal: Boolean
    get() = false

  /**
   * Moves the cursor one step toward the zero end and reports whether it moved. From 1 it enters
   * the last child's far end, or drops to 0 on a childless zero-terminal node; from 0 it cannot
   * move. At -1 a marked child must exist and tries first.
   */
  open fun advanceWith(direction: Direction?): Boolean {
    Preconditions.checkPlain(marked)
    if (status == 0) return false
    if (status == 1) {
      status = -1
      if (childCount > 0) {
        val last = getChild(childCount - 1)
        last.markUpward()
        last.stepRightmost()
        return true
      }
      if (isZeroTerminal) {
        status = 0
        return true
      }
      return false
    }
    val current = getMarkedChild()!!
    if (!current.advanceWith(direction)) {
      val i = indexOfChild(current)
      // A stuck first child ends the move here: this node takes its 0 end if it is zero-terminal,
      // else false lets the parent move on.
      if (i == 0) {
        if (isZeroTerminal) {
          current.resetUpward()
          status = 0
          return true
        }
        return false
      }
      // With children A and B and B stuck, B's path is cleared and the cursor moves to A's
      // rightmost place.
      current.resetUpward()
      val previous = getChild(i - 1)
      previous.markUpward()
      previous.stepRightmost()
    }
    return true
  }

  /**
   * Mirror of advanceWith toward status 1: from 0 it enters the first child's start, and a stuck
   * child passes the cursor to the next sibling, or from the last child to this node's 1 end.
   */
  open fun retreatWith(direction: Direction?): Boolean {
    Preconditions.checkPlain(marked)
    if (status == 1) return false
    if (status == 0) {
      status = -1
      if (childCount > 0) {
        val first = getChild(0)
        first.markUpward()
        first.stepLeftmost()
        return true
      }
      if (isOneTerminal) {
        status = 1
        return true
      }
      return false
    }
    val current = getMarkedChild()!!
    if (!current.retreatWith(direction)) {
      val i = indexOfChild(current)
      if (i == childCount - 1) {
        if (isOneTerminal) {
          current.resetUpward()
          status = 1
          return true
        }
        return false
      }
      current.resetUpward()
      val next = getChild(i + 1)
      next.markUpward()
      next.stepLeftmost()
    }
    return true
  }

  /**
   * Does not unmark an earlier path; propagateResult clears it first with resetUpward.
   */
  fun markUpward() {
    var node: Node? = this
    while (node != null) {
      node.status = -1
      node.marked = true
      node = node.parent
    }
  }

  /**
   * Walks down, not up: clears this node and then each marked descendant, stopping at a node with
   * no marked child.
   */
  fun resetUpward() {
    var node: Node? = this
    while (node != null) {
      node.status = -1
      node.marked = false
      node = node.getMarkedChild()
    }
  }

  abstract fun describe(): String

  abstract fun applyMove(child: ChildNode?)

  /**
   * Descends through first children to a zero-terminal node, falling back to a childless
   * one-terminal node; null when neither exists.
   */
  open fun getZeroOutcome(): Answer? {
   if (isZeroTerminal) return Answer(this, 0)
   if (childCount > 0) return getChild(0).getZeroOutcome()
   return if (isOneTerminal) Answer(this, 1) else null
  }

  open fun getOneOutcome(): Answer? {
    if (isOneTerminal) return Answer(this, 1)
    if (childCount > 0) return getChild(childCount - 1).getOneOutcome()
    return if (isZeroTerminal) Answer(this, 0) else null
  }

  /**
   * Reads the stored list directly, unlike getChild, giving null past its end or when there is no
   * list.
   */
  fun getListChild(i: Int): Node? {
    return if (children != null && children!!.size > i) children!![i] else null
  }

  fun getFirstChild(): Node? = getListChild(0)

  abstract fun getChild(i: Int): Node

  abstract val childCount: Int

  fun hasChildren(): Boolean = childCount > 0

  fun getChildListSize(): Int {
    return if (children != null) children!!.size else 0
  }

  private var nodeType = ErrorCode.f

  fun getNodeType(): ErrorCode = nodeType

  fun setNodeType(value: ErrorCode) {
    nodeType = value
    if (value != ErrorCode.f) children = null
    open = false
  }

  /**
   * Takes the children list by reference, so both nodes share it afterwards.
   */
  open fun copyStateFrom(source: Node?) {
    if (source == null) Preconditions.failEmpty()
    children = source!!.children
    nodeType = source.nodeType
    open = source.open
  }

  fun setSingleChild(child: Node) {
    children = mutableListOf(child)
    nodeType = ErrorCode.f
    open = false
  }

  abstract fun insertChild(position: Int, node: Node)

  open fun isValid(): Boolean = true

  /**
   * Uses the same first-child descent as getZeroOutcome but with no one-terminal fallback.
   */
  open fun isZeroWinFor(answer: Answer): Boolean {
   if (isZeroTerminal) return answer.node === this && answer.position == 0
   return if (childCount > 0) getChild(0).isZeroWinFor(answer) else false
  }

  open fun isOneWinFor(answer: Answer): Boolean {
   if (isOneTerminal) return answer.node === this && answer.position == 1
   return if (childCount > 0) getChild(childCount - 1).isOneWinFor(answer) else false
  }

  /**
   * Follows marked first children to a zero-terminal node and checks that the cursor sits at its
   * status 0; it stops at the first unmarked child.
   */
  open fun isWonByFirst(): Boolean {
    if (isZeroTerminal) return marked && status == 0
    if (childCount > 0) {
      val first = getChild(0)
      if (first.marked) return first.isWonByFirst()
    }
    return false
  }

  open fun isWonBySecond(): Boolean {
    if (isOneTerminal) return marked && status == 1
    if (childCount > 0) {
      val last = getChild(childCount - 1)
      if (last.marked) return last.isWonBySecond()
    }
    return false
  }

  open fun isPlaceholder(): Boolean = false

  /**
   * Besides an active node, a node counts when a sibling joined to it by Operator.Ca is active:
   * the previous sibling at its maxStatus, or the next sibling at status 0. Operator i lies
   * between child i and child i+1.
   */
  fun isLinkedWin(): Boolean {
    if (isActive()) return true
    if (!Arithmetic2.isCompositeNode(parent)) return false
    val compound = parent as Compound
    val indexOfChild = parent!!.indexOfChild(this)
    if (indexOfChild > 0 && compound.getChild(indexOfChild - 1).isActive() && compound.getOperator(indexOfChild - 1) == Operator.Ca && compound.getChild(indexOfChild - 1).status ==
        compound.getChild(indexOfChild - 1).maxStatus)
      return true
    return (indexOfChild < compound.childCount - 1 && compound.getChild(indexOfChild + 1).isActive() && compound.getOperator(indexOfChild) == Operator.Ca && compound.getChild(indexOfChild +
        1).status == 0)
  }

  open fun markDirty() {
    var node: Node? = this
    while (node != null) {
      node.open = true
      node = node.parent
    }
  }

  /** The functions the current editor's session defines (Formatter2 and ExpressionLabelView look names up there). */
  fun getFunctions(): BuiltinFunctions = BaseEditor.getInstance()!!.getHistory()

  fun getRoot(): Node {
    var node: Node? = this
    while (node?.parent != null) node = node.parent
    return node!!
  }

  /**
   * The order here must match readState: marked, status, open, the children (only when closed),
   * the type name, satisfied, locked.
   */
  @Throws(IOException::class)
  open fun writeState(stream: ObjectOutputStream) {
    stream.writeBoolean(marked)
    stream.writeInt(status)
    stream.writeBoolean(open)
    if (!open) pfCodec.writePfList(children, stream)
    stream.writeUTF(nodeType.name)
    stream.writeBoolean(satisfied)
    stream.writeBoolean(locked)
  }

  @Throws(IOException::class, ClassNotFoundException::class)
  @Suppress("UNCHECKED_CAST")
  open fun readState(stream: ObjectInputStream, options: StreamOptions?) {
    marked = stream.readBoolean()
    status = stream.readInt()
    open = stream.readBoolean()
    // From major 47, children are read only for a closed node; older streams hold one pf object,
    // wrapped in a single-item list when non-null.
    children = if (options!!.isAtLeastMajor(47))
      if (!open) pfCodec.readPfList(stream, options) as MutableList<Node>? else null
    else pfCodec.readPf(stream, options)?.let { Arithmetic2.singletonList(it) as MutableList<Node> }
    // valueOf throws IllegalArgumentException for a name that is not an ErrorCode constant.
    nodeType = ErrorCode.valueOf(stream.readUTF())
    // In older streams satisfied and locked keep their current values.
    if (options.isAtLeastMajor(40))
      satisfied = stream.readBoolean()
    if (options.isAtLeastMajor(56)) locked = stream.readBoolean()
  }

  // True when this node has no list child and no child of the same type lacks one.
  fun isLeafCandidate(): Boolean {
    if (getFirstChild() != null) return false
    val count = childCount
    if (count == 0) return true
    for (i in 0 until count) {
      val child = getChild(i)
      if (child.getFirstChild() == null && child.nodeType == nodeType) return false
    }
    return true
  }

  /**
   * True only when the cursor stands at this node itself.
   */
  fun isActive(): Boolean = marked && status != -1

  open fun onChildChanged(child: Node) {}

  fun getMarkedChild(): Node? {
    val i = indexOfMarked()
    return if (i == -1) null else getChild(i)
  }

  fun indexOfMarked(): Int {
    for (i in 0 until childCount) {
      if (getChild(i).marked) return i
    }
    return -1
  }

  // The node the cursor sits in: marked, with no marked child below it.
  fun isDeadEnd(): Boolean = marked && getMarkedChild() == null

  /**
   * Despite the name, returns the deepest node on the marked path from here, or null when this
   * node is unmarked.
   */
  fun getMarkedRoot(): Node? {
   AppContext.instance.noOp()
    if (!marked) return null
    var current: Node? = this
    var last: Node = this
    while (current != null) {
      last = current
      current = current.getMarkedChild()
    }
    return last
  }

  /**
   * Compares by identity, because equals looks only at marks.
   */
  fun indexOfChild(child: Node): Int {
    for (i in 0 until childCount) {
      if (getChild(i) === child) {
        return i
      }
    }
    return -1
  }

  /**
   * Moves the existing mark for side or appends a new one, so this never adds a second mark for a
   * side.
   */
  fun setMark(side: Side, position: Int) {
    val cursor = getMarkFor(side)
    if (cursor != null) {
      cursor.position = position
    } else {
      val mark = Cursor(side, position)
      if (marks == null) marks = ArrayList()
      marks!!.add(mark)
    }
  }

  fun copyMarksFrom(source: Node) {
    if (source.marks == null) {
      marks = null
      return
    }
    if (marks == null)
      marks = ArrayList()
    else
      marks!!.clear()
    for (mark in source.marks!!)
      marks!!.add(Cursor(mark.type, mark.position))
  }

  fun removeMark(side: Side): Boolean {
    if (marks != null) {
      var i = 0
      while (i < marks!!.size) {
        if (marks!![i].type === side) {
          marks!!.removeAt(i)
          return true
        }
        ++i
      }
    }
    return false
  }

  fun getMarkFor(side: Side): Cursor? {
    if (marks == null) return null
    for (mark in marks!!)
      if (mark.type === side) return mark
    return null
  }

  /**
   * Equal start and end results give inclusive. Otherwise a start result counts unless the check
   * is exclusive and it sits at the one end, and an end result likewise at the zero end. For
   * example, an exclusive check with only an end result at the zero end gives false.
   */
  fun resolvesTo(inclusive: Boolean): Boolean {
    val startResult = getResultFor(Side.L)
    val endResult = getResultFor(Side.R)
    if (startResult != null && startResult == endResult) return inclusive
    if (startResult != null && (inclusive || !isOneWinFor(startResult))) return true
    return endResult != null && (inclusive || !isZeroWinFor(endResult))
  }

  /**
   * Needs a parent, the L mark at the zero end and the R mark at the one end.
   */
  fun isDecided(): Boolean {
    if (parent == null) return false
    val startResult = getResultFor(Side.L) ?: return false
    val endResult = getResultFor(Side.R) ?: return false
    return (isZeroWinFor(startResult) && isOneWinFor(endResult))
  }

  // Indices of the last children holding a result for each side, -1 when none.
  fun getResultChildIndices(): Pair<Int, Int> {
    var startIndex = -1
    var endIndex = -1
    for (i in 0 until childCount) {
      val child = getChild(i)
      if (child.getResultFor(Side.L) != null) startIndex = i
      if (child.getResultFor(Side.R) != null) endIndex = i
    }
    return Pair(startIndex, endIndex)
  }

  fun hasMarkInSubtree(): Boolean {
    if (getMarkFor(Side.L) != null || getMarkFor(Side.R) != null) return true
    for (i in 0 until childCount) {
      if (getChild(i).hasMarkInSubtree()) return true
    }
    return false
  }

  /**
   * The base version adds no win of its own, so it is true only when some override lower in the
   * tree returns true.
   */
  open fun hasWinningChild(): Boolean {
    var b = false
    for (i in 0 until childCount) {
      if (getChild(i).hasWinningChild()) b = true
    }
    return b
  }

  fun toStateString(): String {
    var s = ""
    if (satisfied) s += ""
    if (status != -1) s = s + "" + status + ""
    if (marks != null) for (mark in marks!!) {
      when (mark.type) {
        Side.L -> {
          s = s + "" + mark.position + ""
        }
        Side.R -> {
          s = s + "" + mark.position + ""
        }
        else -> {
          Preconditions.fail(ComplexMath.decodeString(""))
        }
      }
    }
    return s
  }

  /**
   * Runs before either constructor body, so every node, copies included, starts with no parent,
   * status -1 and unmarked.
   */
  init {
    this.parent = null
    this.status = -1
    this.marked = false
  }

  /**
   * The node's own mark wins; otherwise children are searched depth-first in order, so earlier
   * children shadow later ones.
   */
  fun getResultFor(side: Side): Answer? {
    if (marks != null) for (mark in marks!!) {
      if (mark.type === side) return Answer(this, mark.position)
    }
    for (i in 0 until childCount) {
      val result = getChild(i).getResultFor(side)
      if (result != null) return result
    }
    return null
  }

  abstract fun canAccept(node: Node): Boolean

  /**
   * Rests only on the marks lists, so nodes with different children or types are equal when their
   * marks match.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other == null) return false
    if (marks != (other as Node).marks) return false
    return true
  }

  abstract fun canApply(node: Node, mode: EqualityMode): Boolean

  companion object {
    val pfCodec: PfSerializer = PfSerializer()

    // The files that name the node GameNode reach the same codec as codec.
    val codec: PfSerializer get() = pfCodec
  }

  /**
   * Clears the old cursor path from the root, then marks this node and its ancestors, leaving this
   * node at status -1.
   */
  fun propagateResult() {
    getRoot().apply { if (marked) resetUpward() }
    markUpward()
  }

}
