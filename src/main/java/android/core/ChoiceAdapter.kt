/*
 * Builds the rows of a spinner over ScreenState items. Each row stacks a medium-size title above a
 * small description, and both texts come from the resolver in Defaults4.DEFAULT. When a
 * ListEditorView is supplied, an ItemActionMenu for the row is pinned to the right of the title
 * with a ConstraintSet. getView returns the bare row, and getDropDownView wraps the same row in an
 * extra padded layout, so both spinner states share buildItemView.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cz.syredex.R

/**
 * context and list are forced non-null with !!, so passing null throws at construction. choices
 * may be null, and then rows get no action menu.
 */
open class ChoiceAdapter(
    context: Context?,
    private val choices: ListEditorView?,
    list: MutableList<ScreenState?>?
) :
    ArrayAdapter<ScreenState?>(context!!, android.R.layout.simple_spinner_item, list!!) {

    /**
     * The convertView argument is ignored, so every call creates new views.
     */
    fun buildItemView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        // The cast throws if the list holds a null entry at position i.
        val item = getItem(i) as ScreenState
        val linearLayout = LinearLayout(context)
        // Orientation 1 is vertical, which puts the title row above the description.
        linearLayout.orientation = 1
        // A third of 15dp, truncated to whole pixels: at a scale of 2.0 this is 30 / 3 = 10 px
        // above and below.
        val dpToPx = (DensityScaler.instance.dpToPx(15.0f) / 3f).toInt()
        linearLayout.setPadding(0, dpToPx, 0, dpToPx)
        val constraintLayout = ConstraintLayout(context)
        val textView = TextView(context)
        // The ConstraintSet below refers to the title and the menu by these ids, so they must be
        // set before the set is applied.
        textView.id = R.id.r
        val resolver = Defaults4.DEFAULT
        textView.text = resolver.resolveTitle(item)
        textView.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        constraintLayout.addView(textView)
        if (this.choices != null) {
            // The menu gets the row position and the adapter's current item count.
            val actionMenu = ItemActionMenu(this.choices, i, count)
            actionMenu.setId(R.id.vmb)
            constraintLayout.addView(actionMenu)
        }
        val constraintSet = ConstraintSet()
        // -2 is wrap content; width 0 lets the constraints decide the width; side 1 is left and
        // target 0 is the parent.
        constraintSet.constrainHeight(R.id.r, -2)
        constraintSet.constrainWidth(R.id.r, 0)
        constraintSet.connect(R.id.r, 1, 0, 1, 0)
        if (this.choices != null) {
            constraintSet.constrainHeight(R.id.vmb, -2)
            // Right of the title connects to the left of the menu, and the menu's right connects
            // to the parent's right, so the title takes the space left over.
            constraintSet.connect(R.id.r, 2, R.id.vmb, 1, 0)
            constraintSet.connect(R.id.vmb, 2, 0, 2, 0)
        }
        constraintLayout.setConstraintSet(constraintSet)
        linearLayout.addView(constraintLayout)
        val textView2 = TextView(this.context)
        textView2.text = resolver.resolveDescription(item)
        textView2.setTextAppearance(context, android.R.style.TextAppearance_Small)
        linearLayout.addView(textView2)
        return linearLayout
    }

    override fun getDropDownView(i: Int, view: View?, viewGroup: ViewGroup): View {
        val buildItemView = buildItemView(i, view, viewGroup)
        // Half of 15dp on all four sides: at a scale of 2.0 this is 15 px.
        val dpToPx = (DensityScaler.instance.dpToPx(15.0f) / 2f).toInt()
        val linearLayout = LinearLayout(context)
        linearLayout.addView(buildItemView)
        linearLayout.setPadding(dpToPx, dpToPx, dpToPx, dpToPx)
        return linearLayout
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        return buildItemView(i, view, viewGroup)
    }
}
