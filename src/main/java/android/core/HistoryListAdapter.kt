/*
 * Turns each NamedValue into a freshly built row view for both the list and its dropdown, never
 * reusing convertView. A row is a vertical container around a RelativeLayout holding the entry's
 * label on the left and its name rendered as HTML in the middle. Only on the host's first page
 * does it also get a trailing icon on the right.
 */
package android.core

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cz.syredex.R

/**
 * context and items are force-unwrapped, so passing null for either throws during construction.
 */
class HistoryListAdapter(
    private val fragmentHost: ConversionListFragment,
    context: Context?,
    items: MutableList<NamedValue>?
) : ArrayAdapter<NamedValue>(context!!, android.R.layout.simple_selectable_list_item, items!!) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position)
    }

    fun buildItemView(position: Int): View {
        // Views are built from the host fragment's activity rather than the adapter's context;
        // requireActivity throws if the fragment is not attached.
        val context: Context = fragmentHost.requireActivity()
        val entry: NamedValue = getItem(position)!!
        val isLastItem: Boolean = position == this.count - 1

        val rootContainer: LinearLayout = LinearLayout(context)
        ViewHelper.configureView(rootContainer, true)
        rootContainer.orientation = LinearLayout.VERTICAL

        // Horizontal padding is 10dp except under the COMPACT marker, where it is 0. Bottom
        // padding is 5dp on every row but the last, so the list ends flush.
        var horizontalPadding: Int = 0
        if (AppContainer.instance.getMarker() != Marker.COMPACT) {
            horizontalPadding = DensityScaler.instance.dpToPx(10f).toInt()
        }

        val fixedSpacing: Int = DensityScaler.instance.dpToPx(5f).toInt()
        rootContainer.setPadding(
            horizontalPadding,
            0,
            horizontalPadding,
            if (isLastItem) 0 else fixedSpacing
        )

        val itemLayout: RelativeLayout = RelativeLayout(context)
        ViewHelper.configureView(itemLayout, true)

        val leadingLabel: LabelView = LabelView(context, ColorScheme.DEFAULT)
        leadingLabel.setId(R.id.c1)
        leadingLabel.setText(formatLabel(entry.getLabel()))
        // Gives 5dp on the left and top and 10dp on the right and bottom.
        leadingLabel.setPadding(fixedSpacing, fixedSpacing, fixedSpacing * 2, fixedSpacing * 2)
        leadingLabel.setTextSize(android.R.attr.textAppearanceLarge)

        val leadingParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        leadingParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leadingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        itemLayout.addView(leadingLabel, leadingParams)

        // On any other page the middle text has no right-hand constraint and may run to the
        // parent's right edge.
        val allowModification: Boolean = fragmentHost.getPageIndex() == 0

        val centralView: TextView = TextView(context)
        centralView.setId(R.id.c2)
        centralView.setText(Html.fromHtml(LocaleText.instance.format2(entry.getName())))
        centralView.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        centralView.setGravity(Gravity.CENTER_HORIZONTAL)

        val centerParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL)
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        centerParams.addRule(RelativeLayout.RIGHT_OF, R.id.c1)

        if (allowModification) {
            // RelativeLayout resolves this rule at layout time, so c3 may be added to itemLayout
            // after this point.
            centerParams.addRule(RelativeLayout.LEFT_OF, R.id.c3)
        }
        itemLayout.addView(centralView, centerParams)

        // itemLayout is passed to the wrapper before the trailing icon exists; the icon is then
        // added to itemLayout itself.
        val paddedLayout: View = DetailFragment2.wrapWithPadding(context, itemLayout, position, this.count, false)

        if (allowModification) {
            val trailingIndicator: TextView = TextView(context)
            trailingIndicator.setId(R.id.c3)
            trailingIndicator.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_like,
                0
            )
            trailingIndicator.setPadding(DensityScaler.instance.dpToPx(5f).toInt(), 0, 0, 0)

            val trailingParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            trailingParams.addRule(RelativeLayout.CENTER_VERTICAL)
            trailingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            itemLayout.addView(trailingIndicator, trailingParams)
        }

        rootContainer.addView(paddedLayout)
        return rootContainer
    }

    /**
     * Returns the label unchanged.
     */
    fun formatLabel(text: String?): String? {
        return text
    }
}
