/*
 * An evaluator that offers to simplify an expression. buildPage yields a page only in the FORWARD
 * direction, and only when the source starts with a number node whose value is positive, not one,
 * below the util maximum and within its range. The built page is cached, and computeReady reports
 * whether that cache is filled. parseActions offers all three categories unless the page is
 * missing or is just a number. Handling FIRST simplifies the page and puts the result into the
 * editor.
 */
package android.core

import java.math.BigDecimal

class SimplifiableExpression(page: GameNode, direction: Direction) : BaseEvaluator(page, direction) {

    private var cachedResult: GameNode? = null

    override fun buildPage(): GameNode? {
        if (this.loader !== Direction.FORWARD) {
            return null
        }
        val helper = ExpressionHelper
        val source = this.baseSource
        if (helper.isDefinitionReferenceZero(source)) {
            return null
        }

        val numberNode = source.firstChild ?: return null
        if (!helper.isNumberNode(numberNode)) {
            return null
        }

        val value = helper.numericValue(numberNode)
        // Zero and negative values are rejected here and exactly one on the next check; for
        // example, 5 goes on if it is below maxValue.
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            return null
        }
        if (value.compareTo(BigDecimal.ONE) == 0) {
            return null
        }

        val util = BigRealMath.util
        val limit = util.maxValue()
        if (value.compareTo(limit) >= 0) {
            return null
        }
        if (!util.isWithin(value)) {
            return null
        }

        // Built once, so later calls return the same node.
        if (this.cachedResult == null) {
            this.cachedResult = this.request.buildFrom(numberNode)
        }
        return this.cachedResult
    }

    override fun parseActions(userInput: String?): Array<Category> {
        val page = this.awaitPage()
        if (page == null || ExpressionHelper.isNumberNode(page)) {
            return arrayOf(Category.THIRD)
        }
        return arrayOf(Category.FIRST, Category.SECOND, Category.THIRD)
    }

    override fun handleSimpleAction(action: Category, triggerName: String?): Boolean {
        if (action != Category.FIRST) {
            return super.handleSimpleAction(action, triggerName)
        }
        // The cast throws if the editor instance is not a CalcEditor.
        val editor = BaseEditor.instance as CalcEditor
        val source = this.pageOrLoad
        val request = ExpressionSimplifier(editor)
        val context = this.getFilter()
        if (context != null) {
            request.setContext(context)
        }
        val simplified = request.simplifyExpression(source!!)
        // The editor is reset before the simplified node replaces its content, and only then
        // re-enabled.
        editor.onReset()
        editor.replaceWith(simplified, true, false)
        editor.setEnabled(true)
        return true
    }

    fun isResultConstant(): Boolean {
        return ExpressionHelper.isNumberNode(this.cachedResult)
    }

    override fun isAutoReady(): Boolean {
        return true
    }

    /**
     * Ready only after buildPage has stored a result.
     */
    override fun computeReady(): Boolean {
        return this.cachedResult != null
    }

    override fun getResultKind(): EvalMode {
        return EvalMode.SIMPLIFY
    }

    override fun buildContentPage(): GameNode? {
        val input = this.awaitPage() ?: return null
        // A CalcException during simplification means no content page, so null is returned.
        return try {
            val simplifier = ExpressionSimplifier(
                this.request,
                this.loader,
                EntryKind.DEFAULT,
                Dictionary.DEFAULT,
                DefaultFlags.DEFAULT,
                Alignment.STANDARD
            )
            simplifier.simplifyExpanded(input)
        } catch (ignored: CalcException) {
            return null
        }
    }
}
