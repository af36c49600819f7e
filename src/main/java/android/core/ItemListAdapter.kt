package android.core

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import cz.syredex.R

/** The rows of a group of constants (ItemPickerFragment): each constant's symbol, its name and its menu ([FeedbackMenu]). */
class ItemListAdapter(
    private val fragment: ItemPickerFragment,
    context: Context?,
    items: MutableList<ConversionRate>?
) : ArrayAdapter<ConversionRate>(context!!, android.R.layout.simple_selectable_list_item, items!!) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = buildItemView(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = buildItemView(position)

    fun buildItemView(position: Int): View {
        val context: Context = fragment.requireActivity()
        val item = getItem(position)!!
        val spacing = DensityScaler.instance.dpToPx(5f).toInt()

        val row = RelativeLayout(context)

        val symbol = TextView(context)
        symbol.id = R.id.c1
        symbol.text = item.symbol
        symbol.setTextAppearance(context, android.R.style.TextAppearance_Large)
        symbol.setPadding(spacing, spacing, spacing * 2, spacing * 2)
        val symbolParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        symbolParams.addRule(RelativeLayout.CENTER_VERTICAL)
        symbolParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        row.addView(symbol, symbolParams)

        val name = TextView(context)
        name.id = R.id.c2
        name.text = Html.fromHtml(LocaleText.instance.format2(item.description ?: item.code ?: item.symbol))
        name.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        val nameParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL)
        nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.c1)
        nameParams.addRule(RelativeLayout.LEFT_OF, R.id.c3)
        row.addView(name, nameParams)

        val menu = FeedbackMenu(fragment, item)
        menu.id = R.id.c3
        val menuParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        menuParams.addRule(RelativeLayout.CENTER_VERTICAL)
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        row.addView(menu, menuParams)

        return DetailFragment2.wrapWithPadding(context, row, position, count, false)
    }
}
