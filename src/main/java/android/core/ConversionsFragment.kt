/*
 * Shows one page of the conversions screen: a padded vertical layout holding a label and a hint
 * view whose caption is the label of the item at the stored position. Touches on the label, and
 * touches or double taps on the hint view, open the value for editing, while keys are ignored. The
 * position is read from the arguments in onCreate and rebound through updatePosition.
 */
package android.core

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cz.syredex.utils.decodeString
import cz.syredex.view.conversions.ConversionsActivity

open class ConversionsFragment : ConversionFragment() {
    companion object

    private var position: Int = 0

    fun updatePosition(group: Boolean, diff: Boolean) {
        // Keeps the current position only when group is false and diff is true; otherwise it
        // resets to 0, e.g. position 3 with group=true becomes 0.
        position = if (group || !diff) 0 else position
        bindCurrentItem()
    }

    private fun bindCurrentItem() {
        val fjs =
            ConversionListFragment.getItemsForPage(getPageIndex())
        // If position is not below the page's item count, nothing is set and the previous caption
        // stays.
        if (position < fjs.size) {
            val pb = BaseController.instance!!.computeMode()
            val fj = fjs[position]
            // Under EntryKind.C the caption is cleared with null; otherwise it is the item's
            // label. A null item throws.
            getCallback()!!.setCaption(if (pb != EntryKind.C) fj!!.getLabel() else null, false)
        }
    }

    /** A touch on the page's label opens the value for editing. */
    fun refreshKeyboard(action: Int) {
        if (action == MotionEvent.ACTION_DOWN) launchValueEdit(this)
    }

    /** The value line takes no keys. */
    fun onKeyPressed(event: KeyEvent?): Boolean = false

    /** A double tap on the value line opens the value for editing. */
    fun onMultiTap(event: MotionEvent?): Boolean {
        launchValueEdit(this)
        return true
    }

    /** A touch on the value line opens the value for editing ([TouchListener3] does so on the other pages). */
    fun onTouch(event: MotionEvent?): Boolean {
        launchValueEdit(this)
        return true
    }

    override fun onCreate(arguments: Bundle?) {
        super.onCreate(arguments)
        // Without arguments the position stays at 0.
        if (getArguments() != null) {
            position = requireArguments().getInt("")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast throws unless the host is a ConversionsActivity.
        val activity = getActivity() as ConversionsActivity
        super.onCreateView(inflater, container, savedInstanceState)
        val h: Int = ScreenUtils.dpToPx(10f).toInt()
        val verticalPadding: Int = ScreenUtils.dpToPx(10f).toInt()
        val linearlayout = LinearLayout(activity)
        linearlayout.orientation = LinearLayout.VERTICAL
        // The sides and top get 10 dp converted to pixels; the bottom gets none.
        linearlayout.setPadding(h, verticalPadding, h, 0)
        DialogHelper.setViewBackground(linearlayout)
        val labelView = DialogHelper.createLabel(
            linearlayout,
            decodeString(""), false, false
        )!!
        labelView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                this@ConversionsFragment.refreshKeyboard(event.action)
                // Returning false leaves the event unconsumed, so the label's own touch handling
                // still runs.
                return false
            }
        })
        // bindCurrentItem dereferences this callback, so it relies on this call having run first.
        setCallback(HintView(activity, Theme.g))
        getCallback()!!.performHaptic(false)
        getCallback()!!.setLayoutStyle(NumberNotation.m)
        getCallback()!!.setTouchListener(object : TouchContract {
            override fun onKeyPressed(event: KeyEvent?): Boolean {
                return this@ConversionsFragment.onKeyPressed(event)
            }

            override fun onMultiTap(event: MotionEvent?): Boolean {
                return this@ConversionsFragment.onMultiTap(event)
            }

            override fun onTouch(event: MotionEvent?): Boolean {
                return this@ConversionsFragment.onTouch(event)
            }

        })
        refreshResult()
        bindCurrentItem()
        linearlayout.addView(getCallback())
        return linearlayout
    }

}
