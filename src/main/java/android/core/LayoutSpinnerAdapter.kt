package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import cz.syredex.R

/** The layout dialog's spinner of the custom keyboard layouts: each row shows a layout's title. */
class LayoutSpinnerAdapter(
    val host: LayoutSettingsDialog?, context: Context?, val layouts: List<ScreenState>,
) : ArrayAdapter<ScreenState>(context!!, android.R.layout.simple_spinner_item, layouts) {

    fun createItemView(position: Int): View {
        val textView = TextView(context)
        textView.text = Defaults4.DEFAULT.labelFor(layouts[position])
        textView.setTextAppearance(context, R.style.spinner_item_style)
        val padding: Int = DensityScaler.instance.dpToPx(8f).toInt()
        textView.setPadding(padding, padding, padding, padding)
        return textView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = createItemView(position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = createItemView(position)
}
