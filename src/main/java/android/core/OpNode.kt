package android.core

/** An operator or function node: applies its Operator kind (mode) to its children. */
typealias OpNode = GroupNode2

/** The operator kind of the node (its mode), as the callers read it. */
val GroupNode2.type: Operator get() = getType()

/** Puts the node at the index: replaces the child there, or appends it at the end (how the parser fills a new node). */
fun GroupNode2.setChild(index: Int, node: GameNode) {
    if (index < children2.size) replaceChild(index, node) else insertChild2(index, node)
}
