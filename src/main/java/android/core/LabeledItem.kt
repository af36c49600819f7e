package android.core

/**
 * A result page of the kind [NodeViewFactory.buildLabeledItemView] shows (EvalMode.j), whose class was
 * lost: [getDesignator] names its title; while [getDefault] is null the page's value is shown, else a
 * note. The factory reads these members; a page of this kind implements them.
 */
abstract class LabeledItem(node: GameNode, direction: Direction) : Formula(node, direction) {
    abstract fun getDesignator(): Enum<*>

    abstract fun getDefault(): GameNode?

    override fun getResultKind(): EvalMode = EvalMode.j
}
