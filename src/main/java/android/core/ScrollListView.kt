package android.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.widget.ScrollView

@SuppressLint("SetWillDrawNotCalled")
class ScrollListView(
    context: Context?,
    stack: TokenStack?
) : ScrollableListView(context!!) {

    companion object {}
    var chipHeight: Float = 0f
    var group: ColorScheme? = null
        private set

    /** The colour scheme the rows are drawn in (set in initView); the adapter reads it under this name. */
    val variant: ColorScheme
        get() = group!!

    /** The rows' text scale (chipHeight, 1.0 by default); the adapter reads it under this name. */
    val scale: Float
        get() = chipHeight

    init {
        setAdapter(HistoryAdapter(this, context, ArrayList(stack!!.items)))
        initView()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Initializes the visual settings for the scroll list view
     */
    fun initView() {
        setDivider(null)
        setDividerHeight(0)
        isFocusable = false
        isFocusableInTouchMode = false
        chipHeight = 1.0f
        group = ColorScheme.DEFAULT
    }

    fun findParentScrollView() : ScrollView? {
        var parent = parent
        while(parent != null) {
            if(parent is ScrollView) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }

    /**
     * Sets the history items to be displayed in the list view
     * @param items The list of history items
     */
    fun setItems(items: List<ValueHolder2>?) {
        val scrollView = findParentScrollView()!!
        scrollView.setVerticalScrollBarEnabled(false) // Hide the parent's scroll bar
        (this.adapter as HistoryAdapter).setItems(items)
    }
}
