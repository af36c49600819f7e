package android.core

/**
 * A result page of the kind [NodeViewFactory] shows as a titled value (EvalMode.J), whose class was
 * lost: its [getMode] names the title and [isFlagged] chooses the group's header. The factory reads
 * these members; a page of this kind implements them.
 */
abstract class GalleryNode(node: GameNode, direction: Direction) : Formula(node, direction) {
    abstract fun getMode(): Enum<*>

    abstract fun isFlagged(): Boolean

    override fun getResultKind(): EvalMode = EvalMode.J
}
