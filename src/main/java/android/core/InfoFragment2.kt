/*
 * Builds a dialog whose body is a vertical layout with two label rows, the first one worded by the
 * settings' isVisible flag.
 */
package android.core

import android.view.View

class InfoFragment2 : BaseDialogFragment() {

    override fun createContentView(): View {
        val layout = DialogHelper.createVerticalLayout(activity)
        val settings = AppSettings2.settings
        // The isVisible flag picks which prefix feeds into the first row's detail text.
        val subPrefix = if (settings.isVisible) Token.decodeText("") else ComplexMath.decodeString("")
        val detailText = LocaleText.instance.format2(subPrefix)
        addLabelRow(layout, LocaleText.instance.format2(Token.decodeText(""), detailText))
        addLabelRow(layout, ComplexMath.decodeString(""))
        return layout
    }

    /**
     * Sets the dialog labels at construction and passes no third label.
     */
    init {
        setLabels(Token.decodeText(""), ComplexMath.decodeString(""), null)
    }

    companion object
}
