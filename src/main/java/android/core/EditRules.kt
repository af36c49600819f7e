package android.core

/** The expression line's rule for its caret ([ExprView]): no blinking caret while the editor is in a special node (a matrix). */
object EditRules {
    @JvmField
    val instance = this

    /** Whether the current editor's node ([ControllerApi.getSession]) is a special node ([ExpressionHelper.isSpecialNode]). */
    val isSpecialNode: Boolean
        get() = ExpressionHelper.isSpecialNode(BaseEditor.getMode()?.getSession())
}
