package android.core

/**
 * A result page whose value is a text (EvalMode.f), whose class was lost; [NodeViewFactory.buildTextValueView]
 * shows its [getText]. A page of this kind implements it.
 */
abstract class TextNode(node: GameNode, direction: Direction) : Formula(node, direction) {
    abstract fun getText(): String

    override fun getResultKind(): EvalMode = EvalMode.f
}
