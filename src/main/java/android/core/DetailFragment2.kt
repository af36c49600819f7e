package android.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import cz.syredex.view.MasterDetailActivity

import cz.syredex.R

open class DetailFragment2 : Fragment() {
    /**
     * Shows the detail screen for the item with the given id.
     * @param id the identifier of the item to display
     */
    fun showDetail(id: String?) {
        if (requireActivity().isFinishing) {
            return
        }
        val master = activity as MasterDetailActivity
        val nextFrag = master.createDetailFragment(id)
        val transaction =
            requireActivity().supportFragmentManager.beginTransaction()
        if (master.isLargeScreen) {
            // In two-pane mode, show the detail view in this activity by
            // replacing the detail fragment.
            transaction.replace(R.id.detail_fragment, nextFrag)
        } else {
            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            transaction.replace(R.id.master_fragment, nextFrag)
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    /** A list item was picked: its detail screen opens. */
    fun selectItem(id: String?) = showDetail(id)

    fun wrapWithPadding(
        v: View, paddingLeftPercentage: Int, paddingRightPercentage: Int,
        isLinear: Boolean
    ): View {
        if (RemoteConfigHelper.scope == DeviceType.NONE) {
            return v
        }
        val activity = activity
        val horizontalPaddingSize = ScreenUtils
            .dpToPx(AppConstants.iconSizeSmall.toFloat()).toInt()
        val verticalPaddingSize = ScreenUtils
            .dpToPx(AppConstants.iconSizeLarge.toFloat()).toInt()
        v.setPadding(0, verticalPaddingSize, 0, verticalPaddingSize)
        val v2 = RowWrapFactory.wrapWithSpacing(
            activity, v, paddingLeftPercentage, paddingRightPercentage,
            isLinear
        )
        val ret = LinearLayout(activity)
        ret.setPadding(horizontalPaddingSize, 0, horizontalPaddingSize, 0)
        ret.addView(v2, LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT))
        return ret
    }

    /** A list row as the list adapters lay it out: [wrapWithPadding]. */
    fun layoutItem(v: View, paddingLeftPercentage: Int, paddingRightPercentage: Int, isLinear: Boolean): View =
        wrapWithPadding(v, paddingLeftPercentage, paddingRightPercentage, isLinear)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val master = activity as MasterDetailActivity
        if (!master.isLargeScreen) {
            val bar = master.supportActionBar
            bar!!.title = master.title
        }
        return null
    }

    public companion object RowWrapFactory {
        /**
         * Places [v] in a horizontal row, leaving the given percentages of the width empty on each side.
         */
        fun wrapWithSpacing(
            context: Context?, v: View, paddingLeftPercentage: Int, paddingRightPercentage: Int,
            isLinear: Boolean
        ): View {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.addView(View(context), LinearLayout.LayoutParams(0, 0, paddingLeftPercentage.toFloat()))
            val height = if (isLinear) LinearLayout.LayoutParams.WRAP_CONTENT else LinearLayout.LayoutParams.MATCH_PARENT
            row.addView(
                v,
                LinearLayout.LayoutParams(0, height, (100 - paddingLeftPercentage - paddingRightPercentage).toFloat())
            )
            row.addView(View(context), LinearLayout.LayoutParams(0, 0, paddingRightPercentage.toFloat()))
            return row
        }

        fun wrapWithPadding(
            context: Context?, v: View, paddingLeftPercentage: Int, paddingRightPercentage: Int,
            isLinear: Boolean
        ): View = wrapWithSpacing(context, v, paddingLeftPercentage, paddingRightPercentage, isLinear)

        /** The row wrapper as the unit-system list (DropdownListAdapter) names it: [wrapWithPadding]. */
        fun wrapWithCount(
            context: Context?, v: View, paddingLeftPercentage: Int, paddingRightPercentage: Int,
            isLinear: Boolean
        ): View = wrapWithPadding(context, v, paddingLeftPercentage, paddingRightPercentage, isLinear)

        /** The list adapters reach this factory as DetailFragment2.Companion. */
        val Companion: RowWrapFactory get() = this
    }
}
