/*
 * A rewrite step for a sin, cos or tan node that converts the node's argument from one state to
 * another and then simplifies the result. computeReady decides whether the step applies.
 * buildContentPage builds the converted page, or falls back to the superclass page when both
 * states are the same. For SIMPLE actions, handleSimpleAction also switches the editor to the
 * target state.
 */
package android.core

class SwapAction(
    private val node: GameNode,
    direction: Direction,
    angleMode: EffectType,
    private var fromSide: State,
    val toSide: State
) : FormulaNode(node, direction) {
    private val kind: EvalMode = EvalMode.DEFAULT_MODE

    /** The argument of the trigonometric function the page converts. */
    private val operand: GameNode get() = node.getFirstChild()!!

    init {
        // The default and alternate angle modes both map to DEFAULT_KIND. Every other mode
        // collapses to OTHER_KIND.
        scope = if (angleMode != EffectType.DEFAULT_KIND && angleMode != EffectType.ALT_KIND) {
            EffectType.OTHER_KIND
        } else {
            EffectType.DEFAULT_KIND
        }
    }

    override fun computeReady(): Boolean {
        if (direction !== Direction.DEFAULT || node.getFirstChild() == null || !ExpressionHelper.isOperatorNode(node)) {
            return false
        }

        val mode = (node as OpNode).getMode()
        if (mode !== Operator.SIN && mode !== Operator.COS && mode !== Operator.TAN) {
            return false
        }

        // A missing first child was already rejected above, so operand's non-null assertion cannot
        // fail here. The step applies only when neither helper check holds for the argument.
        return !ExpressionHelper.hasNonNegativeCount(operand) && !ExpressionHelper.hasVariableNamed(operand)
    }

    override fun getStateName(): String = getResultKind().name + "" + toSide.name

    override fun buildContentPage(): GameNode? {
        // Equal states need no conversion.
        if (fromSide == toSide) {
            return super.buildContentPage()
        }

        val rewritten = evaluator.swapStates(operand!!, fromSide, toSide)
        return ExpressionSimplifier(
            evaluator,
            Direction.DEFAULT,
            scope,
            Dictionary.MAIN,
            DefaultFlags.defaultRounding,
            toSide
        ).simplifyExpanded(rewritten)
    }

    override fun handleSimpleAction(category: Category, description: String?): Boolean {
        val result = super.handleSimpleAction(category, description)
        if (category === Category.SIMPLE) {
            // This runs after the superclass has handled the action. The superclass result is
            // returned unchanged whatever the category.
            BaseEditor.getInstance()!!.applyState(toSide)
        }
        return result
    }

    override fun getResultKind(): EvalMode = kind
}
