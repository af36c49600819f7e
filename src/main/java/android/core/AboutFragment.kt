/*
 * Builds the about screen entirely in code: a styled scroll view holds a padded vertical layout,
 * which holds one rich-text view whose text is a localized string.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

class AboutFragment : ContentFragment() {

    override val title: String get() = LocaleText.instance.format2(RenderStyle.xorString(""))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        val scaler = DensityScaler.instance
        // The padding unit is 15 dp in pixels, truncated to an int. The layout uses it on all
        // sides and the text adds half of it on top. If dpToPx gives 30, the text starts 30 + 15 =
        // 45 px below the layout's top edge.
        val i = scaler.dpToPx(15.0f).toInt()
        val scrollView = ScrollView(context)
        DialogStyler.instance.setViewBackground(scrollView)

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setPadding(i, i, i, i)

        val richText = RichTextView(context, ColorScheme.DEFAULT)

        val localeText = LocaleText.instance
        richText.setText(localeText.format2(HtmlTags.decode("")))
        richText.setPadding(0, i / 2, 0, 0)
        linearLayout.addView(richText)
        scrollView.addView(linearLayout)
        return scrollView
    }

    companion object
}
