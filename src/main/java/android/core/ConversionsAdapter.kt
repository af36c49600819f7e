/*
 * Builds one list row per conversion target. Each row converts the activity's input value from the
 * fragment's selected unit into the row's unit. It then shows the unit label, the unit name, an
 * optional scale icon, a feedback button for the unit pair, and either the formatted result or an
 * error message. Both getView and getDropDownView go through buildRow, which creates a new view
 * tree on every call and never reuses convertView. The owner fragment supplies the page index,
 * group size, selected unit and number formatting, so rows reflect that fragment's state at the
 * time the list draws them.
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

import cz.syredex.view.conversions.ConversionsActivity

import cz.syredex.R

import java.math.BigDecimal

/**
 * Takes the owning fragment alongside the list values; owner.activity must be a
 * ConversionsActivity, because buildRow casts it without a check.
 */
class ConversionsAdapter(
    private val owner: UnitPickerFragment,
    context: Context,
    values: List<NamedValue?>
) : ArrayAdapter<NamedValue?>(context, android.R.layout.simple_selectable_list_item, values) {
    /**
     * Returns its argument unchanged; the row label passes through it on its way to the formula
     * view.
     */
    fun identity(s: String?): String? = s

    /**
     * Builds the row for one position; a CalcException from conversion or formatting does not
     * abort the row but becomes the message shown in place of the value.
     */
    private fun buildRow(position: Int): View {
        val activity = owner.activity as ConversionsActivity
        val pageIndex = owner.getPageIndex()
        val item = getItem(position)!!
        // The last row gets less bottom padding on both the root layout and the value row.
        val isLast = position == count - 1
        var value: BigDecimal? = null
        var err: CalcException? = null
        try {
            // Clamps the input first and converts the clamped value; a null input or selected unit
            // throws through the !! operators, and only CalcException is caught here.
            value = Arithmetic.util.getInstance().clampValue(activity.getInputValue()!!).let { clamped ->
                Arithmetic.util.getInstance().convertFrame(clamped, UnitPickerFragment.getSelectedUnit(owner)!!, item) }
        } catch (ex: CalcException) {
            err = ex
        }

        // Root layout
        val root = LinearLayout(activity)
        ViewHelper.configureView(root, true)
        root.orientation = LinearLayout.VERTICAL
        val density = DensityScaler.instance
        val pad20 = density.dpToPx(10f).toInt()
        val pad10 = density.dpToPx(5f).toInt()
        root.setPadding(pad20, 0, pad20, if (isLast) 0 else pad10)

        // Inner layout: name row + value row
        val inner = LinearLayout(activity)
        ViewHelper.configureView(inner, true)
        inner.orientation = LinearLayout.VERTICAL

        // Name row
        val nameRow = RelativeLayout(activity)
        ViewHelper.configureView(nameRow, true)
        val scheme = ColorScheme.LIST

        val labelView = FormulaView(activity, scheme)
        labelView.id = R.id.c1
        val label = item.getLabel()
        labelView.setFormula(identity(label))
        labelView.setPadding(pad10, pad10, pad10 * 2, pad10 * 2)
        labelView.setSizeIndex(android.R.attr.textAppearanceLarge)
        val labelParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        nameRow.addView(labelView, labelParams)

        // Unit name
        val showScale = (pageIndex == 0) && (position < UnitPickerFragment.getGroupSize(owner))
        val symbolView = TextView(activity)
        symbolView.id = R.id.c2
        symbolView.text = Html.fromHtml(AppContext.instance.format2(item.getName(), arrayOf<Any?>()))
        symbolView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        symbolView.gravity = Gravity.CENTER_HORIZONTAL
        val symbolParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.RIGHT_OF, R.id.c1)
            // The name is anchored between the label and the scale icon when one exists, otherwise
            // between the label and the button, because view c3 is only added when showScale
            // holds.
            addRule(RelativeLayout.LEFT_OF, if (showScale) R.id.c3 else R.id.c4)
        }
        nameRow.addView(symbolView, symbolParams)

        if (showScale) {
            val scaleImage = TextView(activity)
            scaleImage.id = R.id.c3
            scaleImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
            scaleImage.setPadding(density.dpToPx(5f).toInt(), 0, 0, 0)
            val scaleParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.LEFT_OF, R.id.c4)
            }
            nameRow.addView(scaleImage, scaleParams)
        }

        // Unit pair button
        val unitFrom = UnitPickerFragment.getSelectedUnit(owner)!!.getName()
        val unitTo = item.getName()
        val button = FeedbackMenuItem(owner, unitFrom, unitTo)
        button.id = R.id.c4
        val btnParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        nameRow.addView(button, btnParams)

        inner.addView(nameRow)

        // The button is refreshed only after it has been attached to the name row.
        button.refresh()

        // Value row
        val valueRow = LinearLayout(activity)
        ViewHelper.configureView(valueRow, true)
        valueRow.setPadding(0, 0, 0, if (isLast) pad10 else pad10 * 2)
        valueRow.orientation = LinearLayout.HORIZONTAL

        // Value block
        val valueContainer = LinearLayout(activity)
        ViewHelper.configureView(valueContainer, true)
        valueContainer.orientation = LinearLayout.VERTICAL

        val hintView = HintView(activity, scheme)
        // node stays null when the conversion failed; a formatting failure also sets err, so the
        // message path is taken instead of the value.
        var node: Node? = null
        if (value != null) {
            try {
                node = owner.formatNode(Arithmetic2.instance.numberFromDecimal(value), item.getMode())
            } catch (ex: CalcException) {
                err = ex
            }
        }
        if (err == null) hintView.setSource(node, false)
        else hintView.setMessage(err.getError().getDescription(), false)
        hintView.performHaptic(false)
        hintView.setAlignment(Align.START)
        valueContainer.addView(hintView)

        valueRow.addView(valueContainer)
        inner.addView(valueRow)

        // Only the last position of the group is passed as selected; with a group size of 3 that
        // is position 2, and with a group size of 0 no position matches.
        val selected = (position == UnitPickerFragment.getGroupSize(owner) - 1)
        val wrapped = DetailFragment2.wrapWithPadding(activity, inner, position, count, selected)
        root.addView(wrapped)
        return root
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = buildRow(position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = buildRow(position)
}
