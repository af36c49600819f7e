/*
 * Dialog fragment offering a two-button radio choice that reads and stores one boolean flag in
 * AppSettings2. createContentView builds an info text, the radio pair and a footer, then checks
 * the button matching the stored flag. The negative action writes the choice back and logs it.
 * When the current editor is active, it also refreshes and flushes the formula before closing.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

class RadioChoiceFragment : BaseFragment() {

    /**
     * Both buttons are assigned only in createContentView, so onNegativeAction or selectDefault
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var yesButton: RadioButton
    private lateinit var noButton: RadioButton

    init {
        this.setLabels(RenderContext.xorString(""), Section.xorDecode(""), RenderContext.xorString(""))
    }


    override fun onNegativeAction() {
        // The flag is stored as true exactly when noButton is checked, the reverse of the mapping
        // in selectDefault.
        val disableMode: Boolean = noButton.isChecked()
        AppSettings2.instance.setFlag(disableMode)

        Logger.instance.log("" + (if (disableMode) Section.xorDecode("") else RenderContext.xorString("")))

        val editor: BaseController = BaseController.registry.getMode()!!
        // Here the renderer and its root must be non-null and the editor must be a CalcEditor, or
        // the !! or the cast throws.
        if (editor.getFilter() == EditorMode.ACTIVE) {
            val renderer: FormulaRenderer = editor.getRenderer()!!
            val root: Node? = renderer.root

            root!!.refresh(true)
            editor.setBusy(true)
            (editor as CalcEditor).flushBatch()
        }

        finishDialog()
    }


    override fun createContentView(): View {
        val container: ViewGroup = DialogHelper.instance.createVerticalLayout(requireActivity())
        val context: Context = requireActivity()
        val padding: Int = DensityScaler.instance.dpToPx(15f).toInt()

        val infoLabel: TextView = TextView(context)
        infoLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        infoLabel.setText(LocaleText.instance.format2(Section.xorDecode("")))
        infoLabel.setPadding(0, padding, 0, padding)
        container.addView(infoLabel)

        this.yesButton = RadioButton(context)
        this.noButton = RadioButton(context)
        RadioGroupHelper.instance.addRadioPairAlt(context, container, yesButton, noButton, false)

        val bottomLabel: TextView = TextView(context)
        bottomLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        bottomLabel.setText(LocaleText.instance.format2(RenderContext.xorString("")))
        bottomLabel.setPadding(0, padding, 0, 0)
        container.addView(bottomLabel)

        // Runs only after both buttons have been created and added to the container.
        selectDefault()

        return container
    }


    private fun selectDefault() {
        if (AppSettings2.instance.isFlagSet()) {
            noButton.setChecked(true)
        } else {
            yesButton.setChecked(true)
        }
    }

    /** Shows the dialog (the form its launcher calls). */
    fun setMessage(tag: String?): Boolean = showSafely(tag)

    companion object
}
