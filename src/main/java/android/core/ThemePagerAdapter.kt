/*
 * Supplies one pager page per theme name. Each page is built in code from a title, a framed
 * preview icon and a row of color swatches. Pages are looked up by index into themeNames and
 * resolved through ProviderRegistry. Each page view is added to the pager container when
 * instantiated and removed when destroyed, and the view itself serves as the page's key object.
 */
package android.core

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import cz.syredex.view.theme.ThemeActivity

class ThemePagerAdapter(
        private val activity: android.content.Context?,
        val themeNames: List<String>
) : PagerAdapter() {

    /** The theme dialog's pager: one page per preset theme family, in the registry's order. */
    constructor(dialog: ThemeDialog) : this(dialog.activity, presetThemeNames())

    /**
     * Linear scan that returns the first match for a duplicated name. An unknown name falls back
     * to 0 rather than -1, so callers land on the first page.
     */
    fun indexOfTheme(name: String): Int {
        for ((i, entry) in themeNames.withIndex())
            if (entry == name)
                return i
        return 0
    }

    /** The page of the theme named [name] (ThemeActivity opens at the current theme); the first page when none is named. */
    fun getPosition(name: String?): Int = if (name == null) 0 else indexOfTheme(name)

    /**
     * Null when the registry has no provider with that name; instantiateItem needs a provider for
     * every index it is asked for.
     */
    fun getThemeAt(i: Int): BaseRenderer? {
        val registry = ProviderRegistry.instance
        return registry.findProvider(themeNames[i])
    }

    override fun getCount(): Int {
        return themeNames.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Holds because instantiateItem returns the same layout it adds to the container.
        return view === obj
    }

    override fun instantiateItem(group: ViewGroup, i: Int): Any {
        val theme = getThemeAt(i)
        val linearLayout1 = LinearLayout(activity)
        linearLayout1.orientation = LinearLayout.VERTICAL
        val textView = TextView(activity)
        val localeText = LocaleText.instance
        textView.text = localeText.format2(theme!!.identifier!!)
        textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        val scaler = DensityScaler.instance
        val padding = scaler.dpToPx(10.0f).toInt()
        textView.setPadding(0, padding, 0, padding)
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // Visible themes, or any theme in standalone mode, get a plain title. The others get their
        // title wrapped in a DialogStyler label, centered horizontally.
        if (theme.visible || LocaleRegistry.isStandalone())
            linearLayout1.addView(textView, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        else {
            val layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            val layout = DialogStyler.instance.wrapWithLabel(textView)
            layout.gravity = Gravity.CENTER_HORIZONTAL
            linearLayout1.addView(layout, layoutParams)
        }
        val linearLayout2 = LinearLayout(activity)
        // 10 dp of padding around the icon lets the frame's background color show as a border.
        val framePadding = scaler.dpToPx(10.0f).toInt()
        linearLayout2.setPadding(framePadding, framePadding, framePadding, framePadding)
        val frameColor = 0xFFA0A0A0.toInt()
        linearLayout2.setBackgroundColor(frameColor)
        val imageView = ImageView(activity)
        imageView.setImageResource(theme.iconResource())
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        linearLayout2.addView(imageView, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        linearLayout1.addView(linearLayout2, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val linearLayout3 = LinearLayout(activity)
        linearLayout3.orientation = LinearLayout.HORIZONTAL
        val textView2 = TextView(activity)
        textView2.text = localeText.format2(ModelHolder.decodeString(""))
        linearLayout3.addView(textView2)
        val registry = ProviderRegistry.instance
        // one color swatch per enabled variant of the same theme
        for (provider in registry.registeredProviders) {
            if (provider.enabled && provider.name == theme.name) {
                val color = provider.height
                val view = View(activity)
                view.setBackgroundColor(color)
                // Each swatch is 50 × 20 raw pixels, not density-scaled.
                val swatchParams = LinearLayout.LayoutParams(50, 20)
                linearLayout3.addView(view, swatchParams)
            }
        }
        linearLayout1.addView(linearLayout3)
        group.addView(linearLayout1)
        return linearLayout1
    }

    /**
     * Removes exactly the view that instantiateItem returned for this page.
     */
    override fun destroyItem(group: ViewGroup, i: Int, obj: Any) {
        group.removeView(obj as View)
    }

    companion object {
        /**
         * Names of the enabled providers, duplicates dropped, keeping the order of first
         * appearance. For example, providers named A, B, A give pages A and B.
         */
        private fun presetThemeNames(): List<String> =
            ProviderRegistry.instance.registeredProviders.filter { it.enabled }.map { it.name }.distinct()
    }
}
