/*
 * Shows a list of locales, which may hold null entries, in an Android spinner, building each row
 * as a new padded TextView.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cz.syredex.R

import java.util.Locale

class LocaleSpinnerAdapter(
    val host: SelectionOwner?, context: Context?, val sizes: List<Locale?>,
) : ArrayAdapter<Locale?>(
    context!!,
    android.R.layout.simple_spinner_item,
    sizes,
) {
    /**
     * Serves both the closed spinner and its dropdown; convertView is never reused, so each call
     * creates a new TextView, and host must be non-null. A locale shows its language, plus its
     * country when that is not empty; a null entry shows a decoded message instead, and either
     * text goes through format2.
     */
    fun createItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val activity: FragmentActivity? = host!!.activity
        val textView = TextView(activity)
        var localeName: String?
        if (sizes[position] != null) {
            val locale = sizes[position]!!
            localeName = "" + locale.language
            if (locale.country != "") {
                localeName += "" + locale.country
            }
        } else {
            localeName = MessageKeys3.decode("")
        }
        textView.setText(AppContext.instance.format2(localeName))
        textView.setTextAppearance(activity, R.style.spinner_item_style)
        val padding: Int = DensityScaler.instance.dpToPx(8f).toInt()
        textView.setPadding(padding, padding, padding, padding)
        return textView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }
}
