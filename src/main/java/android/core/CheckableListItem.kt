/*
 * Builds a checkable row with an icon, a title and a note, and makes it act as a radio-style
 * choice through a shared CheckableGroup. initViews adds the three children at indices 0 to 2, and
 * relayoutTitle relies on that order when it puts a wrapper back at index 1. A real state change
 * refreshes the drawable state, then tells the group and then the EventHandler.
 */
package android.core

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cz.syredex.R

class CheckableListItem(context: Context) : RelativeLayout(context, null),
    Checkable {
    private lateinit var titleView: TextView
    private lateinit var noteView: TextView
    private lateinit var icon: ImageView

    /**
     * This is changed only through setChecked, which ignores calls that would not change it.
     */
    private var checked: Boolean = false

    /**
     * This is set by setListener; when it is non-null, the group is asked to uncheck the other
     * members each time this item becomes checked.
     */
    private var listener: CheckableGroup? = null

    private var checkedListener: EventHandler? = null

    init {
        initViews(context)
    }

    fun relayoutTitle() {
        // Does nothing unless the title is still a direct child, so a second call leaves the
        // layout as it is.
        if (titleView.parent !== this) {
            return
        }

        // replace the title with a labelled wrapper at the same position
        removeView(titleView)
        // The wrapper reuses the title's RelativeLayout params and, since the title's own id is
        // cleared, becomes the only view with compoundButtonTitle, so the note's BELOW rule now
        // finds the wrapper.
        val oldLayoutParams = titleView.layoutParams as LayoutParams
        titleView.layoutParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        titleView.id = 0
        val parentView = DialogStyler.wrapWithLabel(
            titleView
        )
        parentView.id = R.id.compoundButtonTitle
        addView(parentView, 1, oldLayoutParams)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Only the first slot is filled and no superclass states are merged in, so the state is
        // state_checked when checked and state_enabled otherwise.
        val drawableState = IntArray(extraSpace + 1)
        if (isChecked()) {
            drawableState[0] = android.R.attr.state_checked
        } else {
            drawableState[0] = android.R.attr.state_enabled
        }
        return drawableState
    }

    private fun initViews(context: Context) {
        val scaler = DensityScaler
        // 7dp in pixels is used as the margin around the icon and on the outer edges of the title
        // and note.
        val margins = scaler.dpToPx(7f).toInt()

        icon = ImageView(context)
        icon.setId(R.id.compoundButtonIcon)
        var layoutParams: LayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(ALIGN_PARENT_LEFT)
        layoutParams.addRule(CENTER_VERTICAL)
        layoutParams.leftMargin = margins
        layoutParams.topMargin = margins
        layoutParams.rightMargin = margins
        layoutParams.bottomMargin = margins
        addView(icon, 0, layoutParams)

        titleView = TextView(context)
        titleView.setId(R.id.compoundButtonTitle)
        titleView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RIGHT_OF, R.id.compoundButtonIcon)
        layoutParams.topMargin = margins
        layoutParams.rightMargin = margins
        addView(titleView, 1, layoutParams)

        noteView = TextView(context)
        noteView.setId(R.id.compoundButtonNote)
        noteView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RIGHT_OF, R.id.compoundButtonIcon)
        layoutParams.addRule(BELOW, R.id.compoundButtonTitle)
        layoutParams.rightMargin = margins
        layoutParams.bottomMargin = margins
        addView(noteView, 2, layoutParams)

        // The background has a 3dp rounded shape for the checked state and another for the focused
        // state, both coloured from the DEFAULT scale style.
        val background = StateListDrawable()

        var d = GradientDrawable()
        d.setCornerRadius(scaler.dpToPx(3f))
        d.setColor(scaler.getScaleStyle(Theme.DEFAULT)!!.getInteger("")!!)
        background.addState(intArrayOf(android.R.attr.state_checked), d)

        d = GradientDrawable()
        d.setCornerRadius(scaler.dpToPx(3f))
        d.setColor(scaler.getScaleStyle(Theme.DEFAULT)!!.getInteger("")!!)
        background.addState(intArrayOf(android.R.attr.state_focused), d)

        icon.setBackground(scaler.createRippleDrawable())
        titleView.setBackground(scaler.createRippleDrawable())
        noteView.setBackground(scaler.createRippleDrawable())
        setBackgroundDrawable(background)

        // A click checks the item at once and schedules a second setChecked(true) after 200 ms,
        // which changes nothing if the item is still checked.
        setOnClickListener(OnClickListener { v: View? ->
            postDelayed(
                Runnable { this.selfCheck() },
                200
            )
            setChecked(true)
        })
        setFocusable(true)
    }

    fun setListener(listener: CheckableGroup) {
        this.listener = listener
        // Also adds this item to the group, so the group can reach it when another member becomes
        // checked.
        listener.add(this)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(checked: Boolean) {
        // An equal value returns without side effects, so the group and the handler only hear
        // about real changes.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()

            if (checked && listener != null) {
                listener!!.uncheckOthers(this)
            }
            if (checkedListener != null) {
                // The handler runs after the group update and receives this item and the new
                // state.
                checkedListener!!.onEvent(this, checked)
            }
        }
    }

    override fun toggle() {
        setChecked(!isChecked())
    }

    fun selfCheck() {
        setChecked(true)
    }

    fun setNote(note: String?) {
        noteView.text = note
    }

    fun setIcon(id: Int) {
        icon.setImageResource(id)
    }

    fun setCheckedListener(handler: EventHandler?) {
        checkedListener = handler
    }

    companion object
}
