/*
 * Shows a formula's result views. scheduleUpdate posts applyFormula to the view's queue, and
 * applyFormula does nothing until the formula is ready. Once it is ready, the container is
 * inserted as the first child if it has no parent. When the factory reports an empty choice, the
 * container's second child is swapped for an action-wrapped copy, and the swapped flag keeps that
 * swap to once per instance.
 */
package android.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cz.syredex.R

/**
 * [LinearLayout] that wraps the result of computation.
 */
class ResultContainer(context: Context, private val container: LinearLayout) :
    LinearLayout(context) {
    private var swapped = false

    /**
     * Posts [applyFormula] for [formula] to this view's message queue.
     */
    fun scheduleUpdate(formula: Formula) {
        post { applyFormula(formula, this@ResultContainer) }
    }

    companion object {
        /**
         * Adds the result views for [formula] once it is ready.
         */
        fun applyFormula(formula: Formula, target: ResultContainer) {
            // isReadyValue must be non-null, or the !! throws.
            val ready = formula.isReadyValue!!
            if (ready) {
                if (target.container.parent == null) {
                    target.addView(target.container, 0)
                }
                val instance: NodeViewFactory? = NodeViewFactory.instance
                if (instance!!.isEmptyChoice(formula) && !target.swapped) {
                    // The container must already hold at least two children; otherwise getChildAt
                    // returns null and the !! throws.
                    val resultView: View = target.container.getChildAt(1)!!
                    target.container.removeView(resultView)
                    val wrapped: View =
                        instance.wrapWithActions(
                            resultView,
                            formula,
                            true,
                            null,
                            true,
                            NodeViewFactory.isEligible(formula)
                        )
                    // addView appends, so the wrapped view ends up as the last child rather than
                    // at index 1.
                    target.container.addView(wrapped)
                    target.swapped = true
                }
            }
        }
    }

    init {
        setId(R.id.dg)
        orientation = VERTICAL
        swapped = false
        clipChildren = false
        clipToPadding = false
    }
}
