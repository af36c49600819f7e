/*
 * Builds a dialog with a prompt, a pair of radio buttons and a description, and preselects the
 * button saved in AppContainer. On the negative action it saves the checked choice and logs it.
 * When the current editor's filter is MOVE, it also refreshes the renderer's root, marks the
 * editor committed and flushes its batch before closing. Both buttons exist only after
 * createContentView has run.
 */
package android.core

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

/**
 * A dialog fragment that presents a choice between two radio options.
 */
class RadioOptionsFragment : BaseFragment() {

    /**
     * Null until createContentView creates the buttons. selectDefault and onNegativeAction
     * dereference them with !!.
     */
    private var secondRadio: RadioButton? = null
    private var firstRadio: RadioButton? = null

    companion object {}

    override fun createContentView(): View {
        val layout: ViewGroup = DialogStyler.instance.createVerticalLayout(this.activity)

        // 1. Add prompt
        val activity = this.activity
        // 15 dp in pixels, used above and below the prompt but only above the description.
        val padPx = DensityScaler.instance.dpToPx(15f).toInt()
        val promptText = TextView(activity).apply {
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            text = AppContext.instance.format2(ReflectKeys.key(""))
            setPadding(0, padPx, 0, padPx)
        }
        layout.addView(promptText)

        // 2. Add radio buttons
        firstRadio = RadioButton(activity)
        secondRadio = RadioButton(activity)

        RadioGroupHelper.addRadioPair(
            activity, layout,
            firstRadio!!, secondRadio!!, false
        )
        // 3. Add description below the buttons
        val descText = TextView(activity).apply {
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            text = AppContext.instance.format2(PromptKeys.key(""))
            setPadding(0, padPx, 0, 0)
        }
        layout.addView(descText)

        // Runs after both buttons exist, so the saved choice can be checked.
        selectDefault()
        return layout
    }

    private fun selectDefault() {
        // Restore the saved choice
        if(AppContainer.instance.isSecondSelected()) {
            secondRadio!!.isChecked = true
        } else {
            firstRadio!!.isChecked = true
        }
    }

    init {
        setLabels(PromptKeys.key(""), ReflectKeys.key(""), PromptKeys.key(""))
    }

    override fun onNegativeAction() {
        // The saved choice is the second button's checked state. The first button is not read.
        val secondSelected = secondRadio!!.isChecked
        AppContainer.instance.setSecondSelected(secondSelected)
        Logger.instance.log("" + (if (secondSelected) ReflectKeys.key("") else PromptKeys.key("")))
        val editor: BaseEditor = BaseEditor.getMode()!!
        // Only in MOVE mode is the root refreshed and the editor committed and flushed. The editor
        // is cast to ExpressionEditor for the flush.
        if (editor.getFilter() == EditorMode.MOVE) {
            val renderer = editor.getRenderer()!!
            val root = renderer.root!!
            root.refresh(true)
            editor.setCommitted(true)
            (editor as ExpressionEditor).flushBatch()
        }
        finishDialog()
    }
}
