/*
 * Builds a detail screen inside a fragment: a touch-forwarding scroll view holds a vertical
 * grid-backed layout, which holds a padded inner LinearLayout, and the whole tree is wrapped in a
 * MasterDetailLayout that becomes the fragment's root view. loadDetail asks the hosting
 * DetailActivity to build rows from the current node and several serializable intent extras, then
 * shows them as one list container. If no rows come back, the current activity is finished.
 * pendingCount starts at the row count and drops on each counted result callback. When it reaches
 * zero, the view with id cl is removed on the UI thread.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import cz.syredex.view.detail.DetailActivity
import cz.syredex.R

class DetailFragment : Fragment() {

    /**
     * Inner padded layout that loadDetail clears and fills. It stays null until onCreateView
     * builds it, so loadDetail does nothing before then.
     */
    private var container: LinearLayout? = null
    var contentView: View? = null
        private set
    var scrollView: TouchForwardingView? = null
        private set
    /**
     * Rows whose results are still outstanding. It is changed under synchronized(this) in
     * decrementPending.
     */
    private var pendingCount = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Logger.debug.log(DecimalPair2.decodeString(""))

        val context = requireActivity()
        scrollView = TouchForwardingView(context)
        // A finishing activity gets only the bare scroll view: no layout parameters, no content
        // and no loadDetail call.
        if (context.isFinishing) return scrollView

        scrollView!!.layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
        scrollView!!.isFillViewport = true
        DialogHelper.instance.setViewBackground(scrollView!!)

        val layout = GridBackgroundView(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams =
                FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        scrollView!!.addView(layout)

        this.container = LinearLayout(context)
        layout.addView(this.container)

        // Padding works out to 20dp left, 10dp top, 15dp right and 10dp bottom, converted to
        // pixels.
        val sc = ScreenUtils.instance
        val sidePadding = sc.dpToPx(20f).toInt()
        val paddingRight = sc.dpToPx(15f).toInt()
        val paddingEdge = sc.dpToPx(10f).toInt()
        val paddingBottom = sc.dpToPx(10f).toInt()
        this.container!!.setPadding(sidePadding, paddingEdge, paddingRight, paddingBottom)

        // Runs only after container is assigned, because loadDetail returns early while it is
        // null.
        loadDetail()
        // The fragment's root view is this wrapper rather than scrollView, so removeLoadingView
        // searches from the wrapper.
        return MasterDetailLayout(context, scrollView!!, false)
    }

    fun loadDetail() {
        val style = this.container
        if (style == null) return

        // Clearing first lets repeated calls replace the rows instead of stacking new ones under
        // the old.
        if (style.childCount > 0) style.removeAllViews()

        val intent2 = requireActivity().intent
        val saved = intent2.getSerializableExtra("") as CalcMode2
        // currentNode is read under BaseController.lock. A null node leaves the container empty
        // and pendingCount unchanged.
        val rootNode = synchronized(BaseController.lock) { DetailActivity.currentNode() }
        if (rootNode == null) return

        val appendable = intent2.getSerializableExtra("") as Direction
        val values = intent2.getSerializableExtra("") as EntryKind
        val point = intent2.getSerializableExtra("") as Alignment
        // The !! throws if the fragment is not attached to a DetailActivity. A null row list
        // finishes the current activity and returns without adding views or setting pendingCount.
        val rows =
                (this.activity as DetailActivity?)!!.buildDetails(
                        saved,
                        rootNode,
                        appendable,
                        values,
                        point
                )
                        ?: run {
                            val sc = ScreenUtils.instance
                            val current = sc.getCurrentActivity()
                            if (current != null) current.finish()
                            return
                        }

        // One counted callback per row is expected before the loading view goes away.
        pendingCount = rows.size

        val factory = NodeViewFactory.instance!!
        contentView = factory.buildListContainer(rows)
        style.addView(contentView)
    }

    private fun decrementPending() {
        // Locking keeps concurrent result callbacks from losing a decrement. The removal is posted
        // so it runs on the UI thread, and requireView throws if the view is already gone.
        synchronized(this) {
            --pendingCount
            if (pendingCount != 0) return
            requireView().post { removeLoadingView(this) }
        }
    }

    fun onResultChecked(s: Formula, flag: Boolean) {
        // A true flag leaves the count unchanged, so only unflagged checked results count toward
        // removal.
        if (flag) return
        decrementPending()
    }

    fun onResult(s: Formula) {
        decrementPending()
    }

    companion object {
        /**
         * Does nothing if the fragment has no view or no view with id cl exists; otherwise
         * detaches that view from its parent.
         */
        fun removeLoadingView(detail: DetailFragment) {
            val v = detail.view ?: return
            val n = v.findViewById<View>(R.id.cl)
            if (n != null) {
                val parent = n.parent
                (parent as ViewGroup).removeView(n)
            }
        }
    }
}
