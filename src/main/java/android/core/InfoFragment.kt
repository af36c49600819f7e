/*
 * Dialog fragment whose content is a vertical layout of seven label rows, each text decoded when
 * the view is created, with its labels set once at construction through setLabels and a null third
 * argument.
 */
package android.core

import android.view.View

class InfoFragment : BaseDialogFragment() {
    override fun createContentView(): View {
        val dialogHelper = DialogHelper.instance
        val layout = dialogHelper.createVerticalLayout(activity)
        addLabelRow(layout, NamedValue2.decodeText(""))
        addLabelRow(layout, StringDecoder.decodeString(""))
        addLabelRow(layout, NamedValue2.decodeText(""))
        addLabelRow(layout, StringDecoder.decodeString(""))
        addLabelRow(layout, NamedValue2.decodeText(""))
        addLabelRow(layout, StringDecoder.decodeString(""))
        addLabelRow(layout, NamedValue2.decodeText(""))
        return layout
    }

    companion object {}

    init {
        setLabels(
            NamedValue2.decodeText(""),
            StringDecoder.decodeString(""),
            null
        )
    }
}
