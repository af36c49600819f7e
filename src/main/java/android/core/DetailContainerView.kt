/*
 * Hosts the view that NodeViewFactory builds for a BaseEvaluator and reacts to the evaluator's
 * callbacks. When the state is ready, onStart rebuilds the child, hands the state to the listener
 * from setListener and reports it to the DetailFragment if the current activity is a
 * DetailActivity. onFinish may request a reload and reports the ready flag to that same fragment.
 */
package android.core

import android.content.Context
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import cz.syredex.view.detail.DetailActivity

import cz.syredex.R

class DetailContainerView(context: Context?, state: BaseEvaluator) : LinearLayout(context), Callbacks {
    val state: BaseEvaluator
    private var hasContent: Boolean = false
    private var listener: ResultContainer? = null

    init {
        this.state = state
        // Turning off clipping lets the child draw outside this layout's bounds and its padding.
        setClipChildren(false)
        setClipToPadding(false)
    }

    fun refreshDeferred() {
        // Posting defers the rebuild to a later pass of the UI thread's queue. Old children are
        // cleared first, so at most one factory child remains afterwards.
        post(Runnable {
            if (getChildCount() > 0) removeAllViews()
            val fact: NodeViewFactory = NodeViewFactory.Companion.instance!!
            val child = fact.createViewFor(state)
            // attach child element to view
            if (child != null) {
                addView(child, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ))
                hasContent = true
            }
        })
    }

    override fun onStart() {
        // isReadyValue must be non-null here and in onFinish, or the !! throws.
        if (state.isReadyValue!!) {
            refreshDeferred()
        }
        if (listener != null) {
            listener!!.setState(state)
        }

        // notify the detail fragment
        val act: FragmentActivity? = ScreenUtils.Companion.instance.getCurrentActivity()
        if (act is DetailActivity) {
            val frag: DetailFragment? =
                act.getSupportFragmentManager().findFragmentById(R.id.detail_fragment) as DetailFragment?
            if (frag != null) {
                frag.onResult(state)
            }
        }
    }

    override fun onFinish() {
        // A reload is requested only when the state is ready and not in NO_RELOAD.
        if (state.getState() != EvaluatorState.NO_RELOAD && state.isReadyValue!!) {
            state.requestReload()
        }

        val act: FragmentActivity? = ScreenUtils.Companion.instance.getCurrentActivity()
        if (act is DetailActivity) {
            val frag: DetailFragment? =
                act.getSupportFragmentManager().findFragmentById(R.id.detail_fragment) as DetailFragment?
            if (frag != null) {
                frag.onResultChecked(state, state.isReadyValue!!)
            }
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        state.markFailed()
    }


    override fun onCancel() {
        NodeViewFactory.Companion.instance!!.bindChildren(state, this)
    }

    fun setListener(listener: ResultContainer?) {
        this.listener = listener
    }
}
