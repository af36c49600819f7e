/*
 * Builds a popup menu's nested view tree. A vertical content layout sits in a ScrollView, which
 * sits in a title container with a rounded background. That container sits in a padded outer
 * layout that also has a rounded background, and the outer layout sits in a focusable space
 * container that becomes the PopupMenu's content. The colour of each rounded background comes from
 * applyBackground, and createLabel builds small-text RichTextLayout labels.
 */
package android.core

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

import cz.syredex.R

class MenuDialogFactory {

    fun createMenuDialog(context: Context, colorScheme: ColorScheme, callback: MenuStyle?, modal: Boolean = false, expanded: Boolean = false): PopupMenu {
        val scheme: ColorScheme = ColorScheme.DEFAULT
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.id = (R.id.menu_contents)
        val scrollView = ScrollView(context)
        scrollView.isHorizontalScrollBarEnabled = true
        scrollView.isVerticalScrollBarEnabled = true
        scrollView.id = (R.id.menu_scroller)
        scrollView.addView(linearLayout)
        val linearLayout3 = LinearLayout(context)
        linearLayout3.id = (R.id.menu_title_container)
        linearLayout3.orientation = LinearLayout.VERTICAL
        linearLayout3.addView(scrollView)
        this.applyBackground(linearLayout3, scheme, "")
        val linearLayout5 = LinearLayout(context)
        linearLayout5.orientation = LinearLayout.VERTICAL
        linearLayout5.setBackgroundColor(0)
        linearLayout5.addView(linearLayout3)
        // Converts 1.6 with dpToPx and truncates the result to whole pixels, so 3.2 becomes 3.
        val i = DensityScaler.instance.dpToPx(1.6f).toInt()
        linearLayout5.setPadding(i, i, i, i)
        this.applyBackground(linearLayout5, scheme, "")
        // -2 is WRAP_CONTENT and gravity 5 is Gravity.RIGHT, so the framed menu hugs its contents
        // and aligns to the right.
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 5
        linearLayout5.layoutParams = layoutParams
        val linearLayout11 = LinearLayout(context)
        linearLayout11.id = (R.id.space_container)
        linearLayout11.orientation = LinearLayout.VERTICAL
        linearLayout11.setBackgroundColor(0)
        linearLayout11.isFocusable = true
        linearLayout11.isFocusableInTouchMode = true
        linearLayout11.addView(linearLayout5)
        val dialog = PopupMenu(context, scheme, modal, expanded, null)
        dialog.setContentView(linearLayout11)
        PopupMenu.attach(dialog, callback)
        dialog.setCancelable(true)
        // A modal menu ignores outside touches, but because setCancelable(true) is set, it can
        // still be cancelled by other means.
        if (modal)
            dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun applyBackground(view: View, scheme: ColorScheme, colorKey: String) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // The eight values are x and y radii for the four corners, in pixels.
        val f = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
        drawable.cornerRadii = f
        // Both !! operators throw if the scheme has no scale style or the key maps to no integer.
        var integer: Int? = DensityScaler.instance.getScaleStyle(scheme)!!.getInteger(colorKey)
        drawable.setColor(integer!!.toInt())
        view.setBackgroundDrawable(drawable)
    }

    fun createLabel(key: String, emphasized: Boolean): RichTextLayout {
        val attrDimensionPixels = DensityScaler.instance.getAttrDimensionPixels(android.R.attr.textAppearanceSmall)
        // The last argument is 1 for an emphasized label and 0 otherwise.
        return RichTextLayout(ColorScheme.DEFAULT, AppContext.instance.lookupString(key), attrDimensionPixels, "", null, if (emphasized) 1 else 0)
    }
}
