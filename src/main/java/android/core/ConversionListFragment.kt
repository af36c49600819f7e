/*
 * Shows the list of units for one page, with an empty-state message in place of the list when page
 * 0 has no items. In layout mode 1 it also shows a header and a non-editable hint view above the
 * list. The items list is built once per view and handed to the adapter, so startValueEdit can
 * refill it in place. onPause keeps the list's scroll state for the next onCreateView. A tap on a
 * row opens the unit fragment, and in layout mode 3 also the value fragment, through fragment
 * transactions.
 */
package android.core

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cz.syredex.view.conversions.ConversionsActivity
import cz.syredex.R

open class ConversionListFragment : ConversionFragment() {

    /**
     * Lives in the fragment rather than the view, so it survives the view being rebuilt and is
     * applied once the next list is created.
     */
    private var savedListState: Parcelable? = null
    private var listView: ListView? = null
    private var container: LinearLayout? = null
    /**
     * The same list object the adapter holds, so changes to it show after notifyDataSetChanged.
     */
    private var items: MutableList<NamedValue>? = null

    /**
     * Does nothing once the list has been swapped for the empty view, because listView is null
     * from then on.
     */
    fun startValueEdit() {
        if (listView != null) {
            items!!.clear()
            val list = listGroupItems(getPageIndex())
            if (list.size > 0) {
                items!!.addAll(list)
                (listView!!.adapter as BaseAdapter).notifyDataSetChanged()
            } else {
                // With no items left, the list is removed and the empty message takes its place in
                // the same container.
                container!!.removeView(listView)
                listView = null
                val textView = createEmptyView()
                container!!.addView(textView)
            }
        }
    }

    private fun createEmptyView(): TextView {
        val activity: ConversionsActivity = requireConversionsActivity()
        val scale = ScreenUtils
        val padHor = scale.dpToPx(10.0f).toInt()
        // The top padding is three times the side padding, e.g. 10dp on the sides and 30dp on top.
        val padVer = scale.dpToPx(10.0f).toInt() * 3
        val textView = TextView(activity)
        textView.text = LocaleText.format(Context4.unscramble(""))
        textView.setPadding(padHor, padVer, padHor, 0)
        textView.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Medium)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return textView
    }

    /**
     * Saves the scroll state, or clears it when no list is showing, so a stale state is not
     * restored onto a new list.
     */
    override fun onPause() {
        if (listView == null) {
            savedListState = null
        } else {
            savedListState = listView!!.onSaveInstanceState()
        }
        super.onPause()
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val activity: ConversionsActivity = requireConversionsActivity()
        val layoutMode = activity.getLayoutMode()
        // The base view is not used; this method builds and returns its own layout.
        super.onCreateView(layoutInflater, viewGroup, bundle)
        val scale = ScreenUtils
        val padHor = scale.dpToPx(10.0f).toInt()
        val padVer = scale.dpToPx(10.0f).toInt()
        container = LinearLayout(activity)
        ViewHelper.configureView(container as View, true)
        container!!.orientation = LinearLayout.VERTICAL
        container!!.setPadding(0, padVer, 0, padVer)
        val styler = DialogStyler
        styler.styleBackground(container!!)
        val content = LinearLayout(activity)
        ViewHelper.configureView(content, true)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padHor, 0, padHor, 0)
        // Only layout mode 1 gets the extra header and the read-only hint view; refreshResult runs
        // before that view is added.
        if (layoutMode == 1) {
            val header = styler.addHeader(content, Cursor.unscrambleText(""), false, false)
            header!!.setOnTouchListener(ListTouchListener(this))
            setCallback(HintView(activity, Theme.PRIMARY))
            getCallback()!!.setEditable(false)
            getCallback()!!.setAlign(Align.START)
            getCallback()!!.setListener(TouchListener3(this))
            refreshResult()
            content.addView(getCallback())
        }
        styler.addHeader(content, Context4.unscramble(""), true, false)
        container!!.addView(content)
        val page = getPageIndex()
        items = listGroupItems(page)
        // A non-zero page always gets a list, even an empty one. Only page 0 with no items shows
        // the empty message, e.g. page 2 with zero items still shows a list.
        if (page != 0 || !items!!.isEmpty()) {
            listView = ListView(activity)
            ViewHelper.configureView(listView!!, true)
            listView!!.adapter = HistoryListAdapter(this, activity, items)
            listView!!.dividerHeight = 0
            listView!!.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    this.showDetail(position)
                }
            container!!.addView(listView)
            if (savedListState != null) {
                listView!!.onRestoreInstanceState(savedListState!!)
            }
        } else {
            container!!.addView(createEmptyView())
        }
        // The built container is wrapped before it is returned, so callers never receive it
        // directly.
        return RenderStyleLayout(activity, container!!, false)
    }

    fun showDetail(i: Int) {
        // Skips the transaction while the activity is finishing; committing then could fail.
        if (requireActivity().isFinishing) {
            return
        }
        val activity: ConversionsActivity = requireConversionsActivity()!!
        val fragmentManager = activity.supportFragmentManager
        val unitFragment = activity.createUnitFragment(getPageIndex(), i)
        val beginTransaction = fragmentManager.beginTransaction()
        // In layout mode 3 both panes are replaced side by side with no animation and no back
        // stack entry.
        if (activity.getLayoutMode() == 3) {
            beginTransaction.replace(R.id.unit_to_fragment, unitFragment)
            beginTransaction.commit()
            val beginTransaction2 = fragmentManager.beginTransaction()
            beginTransaction2.replace(R.id.value_fragment, activity.createValueFragment(getPageIndex(), i))
            beginTransaction2.commit()
            return
        }
        beginTransaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        beginTransaction.replace(R.id.group_fragment, unitFragment)
        // Adding to the back stack lets Back return to this list, using the reverse slide
        // animations.
        beginTransaction.addToBackStack(null)
        beginTransaction.commit()
    }

    companion object {
        /**
         * A single repository shared by every instance of this fragment.
         */
        private val repository: GroupRepository = GroupRepository()

        /**
         * Returns a fresh ArrayList copy, so clearing or filling it here leaves the repository's
         * list untouched.
         */
        fun listGroupItems(page: Int): MutableList<NamedValue> {
            return ArrayList(repository.listGroupItems(page))
        }

        /** The units listed on a page (page 0: the recently used ones). */
        fun itemsFor(page: Int): List<NamedValue> = repository.listGroupItems(page)

        fun getItemsForPage(page: Int): List<NamedValue> = itemsFor(page)
    }
}
