/*
 * Shows a dialog for picking the calculator's input mode from three checkable items and a
 * real/complex number choice, then applies the pick to the calculator activity. onCreateDialog
 * wraps createContentView in a scroll view; that call builds the mode items into a CheckableGroup
 * and the two radio buttons into a RadioGroup. Those groups must be assigned before the saved
 * checked states are restored. The real/complex buttons are enabled, disabled or forced by
 * updateRadioStates, which the static refreshRadioStates also exposes. The positive button saves
 * the complex flag to AppSettings2 and passes the chosen mode to applyCalcMode, while the negative
 * button only logs and dismisses.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView

import cz.syredex.R

class CalculatorModeDialog : BaseDialogFragment() {

    private lateinit var classicRadio: CheckableListItem
    private lateinit var expressionRadio: CheckableListItem
    private lateinit var realRadio: RadioButton
    private lateinit var rpnRadio: CheckableListItem
    private lateinit var complexRadio: RadioButton
    /**
     * Supplies the stored complex flag (isVisible) that is read when the radio states refresh and
     * written on confirm, plus the input mode, ident and alt flag forwarded unchanged to
     * applyCalcMode.
     */
    private lateinit var settings: AppSettings2
    /**
     * The group shared by the three mode items; onSaveInstanceState null-asserts its checked item,
     * so an item must be checked by then.
     */
    private lateinit var changeListener: CheckableGroup
    private lateinit var modeGroup: RadioGroup

    // the texts' formatter
    private fun app(): AppContext = AppContext.instance

    /**
     * Every lateinit field is assigned inside createContentView, which runs before the restore
     * calls below.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.instance.log(TextKeys.decodeXor(""))

        val act = ScreenUtils.instance.calculatorActivity
        settings = AppSettings2.instance

        val b = AlertDialog.Builder(act)
        b.setTitle(app().format2(Fonts.decode(""), arrayOf<Any?>()))

        val container = LinearLayout(act)
        container.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(act)
        // Scrolling keeps the three mode items and both radio buttons reachable on short screens.
        scroll.addView(createContentView())

        container.addView(scroll)
        val buttonBar = LinearLayout(act)
        buttonBar.orientation = LinearLayout.HORIZONTAL
        buttonBar.weightSum = 2f

        container.addView(buttonBar)
        b.setView(container)

        b.setPositiveButton(app().format2(TextKeys.decodeXor(""), arrayOf<Any?>())) { di, which -> onConfirmClick(di, which) }
        b.setNegativeButton(app().format2(Fonts.decode(""), arrayOf<Any?>())) { di, which -> onNegativeClick(di, which) }

        val d = b.create()
        // Tinting is deferred until the dialog is shown rather than done on the freshly created
        // dialog.
        d.setOnShowListener { di ->
            val dialog = d
            DialogStyler.instance.tintDialogBackground(dialog)
        }

        val styler = DialogStyler.instance
        // The mode items are restored first and the real/complex group second, so the saved
        // real/complex choice wins over what updateRadioStates set during construction.
        styler.restoreCheckableState(savedInstanceState, changeListener, "")
        styler.restoreRadioGroup(savedInstanceState, modeGroup, "")

        return d
    }

    override fun createContentView(): View {
        val root = DialogStyler.instance.createVerticalLayout(activity)
        addModeRadios(root)
        addRealComplexRadios(root)
        return root
    }

    /**
     * Each item gets the same CheckableGroup as its listener, and the group tracks which one is
     * checked.
     */
    private fun addModeRadios(parent: ViewGroup) {
        val act = ScreenUtils.instance.calculatorActivity!!
        val styler = DialogStyler.instance

        styler.createLabel(parent, "")

        val padPx = ScreenUtils.instance.dpToPx(7f)
        val itemLp = LinearLayout.LayoutParams(-1, -2)
        // The bottom margin applies to the classic and expression items only, because the RPN item
        // is added without these layout params.
        itemLp.setMargins(0, 0, 0, padPx.toInt())

        val group = CheckableGroup()
        changeListener = group

        classicRadio = CheckableListItem(act)
        classicRadio.id = R.id.imClassicRB
        classicRadio.setIcon(R.drawable.mode_classic)
        classicRadio.setTitle(app().format2(TextKeys.decodeXor(""), arrayOf<Any?>()))
        classicRadio.setNote(app().format2(Fonts.decode(""), arrayOf<Any?>()))
        classicRadio.setListener(group)
        parent.addView(classicRadio, itemLp)

        expressionRadio = CheckableListItem(act)
        expressionRadio.id = R.id.imExpressionRB
        expressionRadio.setIcon(R.drawable.mode_expression)
        expressionRadio.setTitle(app().format2(TextKeys.decodeXor(""), arrayOf<Any?>()))
        expressionRadio.setNote(app().format2(Fonts.decode(""), arrayOf<Any?>()))
        if (!RemoteConfigHelper.isExpressionAvailable) {
            expressionRadio.relayoutTitle()
        }
        expressionRadio.setListener(group)
        parent.addView(expressionRadio, itemLp)

        rpnRadio = CheckableListItem(act)
        rpnRadio.id = R.id.imRPNRB
        rpnRadio.setIcon(R.drawable.mode_rpn)
        rpnRadio.setTitle(app().format2(TextKeys.decodeXor(""), arrayOf<Any?>()))
        rpnRadio.setNote(app().format2(Fonts.decode(""), arrayOf<Any?>()))
        rpnRadio.setListener(group)
        parent.addView(rpnRadio)

        // The preselection follows the current editor's filter; any other filter leaves no mode
        // item checked.
        val mode = BaseEditor.getEditor()!!
        when (mode.getFilter()) {
            CalcMode2.CLASSIC -> classicRadio.setChecked(true)
            CalcMode2.EXPRESSION -> expressionRadio.setChecked(true)
            CalcMode2.RPN -> {
                when (RemoteConfigHelper.scope) {
                    // On tablets the RPN item is hidden, so an RPN filter preselects expression
                    // instead.
                    DeviceType.TABLET -> expressionRadio.setChecked(true)
                    else -> rpnRadio.setChecked(true)
                }
            }
            else -> {}
        }

        if (RemoteConfigHelper.scope == DeviceType.TABLET) {
            rpnRadio.setVisibility(View.GONE)
        }

        // One adapter instance serves all three items.
        val checkedChangeHandler = CallbackAdapter(this)
        classicRadio.setCheckedListener(checkedChangeHandler)
        expressionRadio.setCheckedListener(checkedChangeHandler)
        rpnRadio.setCheckedListener(checkedChangeHandler)
    }

    private fun addRealComplexRadios(parent: ViewGroup) {
        val act = ScreenUtils.instance.calculatorActivity!!
        val styler = DialogStyler.instance

        styler.createLabel(parent, "")

        val group = RadioGroup(act)
        modeGroup = group

        realRadio = RadioButton(act)
        realRadio.id = R.id.drRealRB
        realRadio.text = app().format2(TextKeys.decodeXor(""), arrayOf<Any?>())
        realRadio.setTextAppearance(act, android.R.style.TextAppearance_Medium)
        group.addView(realRadio)

        complexRadio = RadioButton(act)
        complexRadio.id = R.id.drComplexRB
        complexRadio.text = app().format2(Fonts.decode(""), arrayOf<Any?>())
        complexRadio.setTextAppearance(act, android.R.style.TextAppearance_Medium)
        group.addView(complexRadio)

        parent.addView(group)
        // This needs the mode items to exist already, which is why createContentView adds them
        // before these buttons.
        updateRadioStates()
    }

    /**
     * The items are checked in a fixed order; with none checked, the editor's current filter is
     * returned, so null comes back only if that filter is null.
     */
    fun getSelectedMode(): CalcMode2? {
        return when {
            classicRadio.isChecked -> CalcMode2.CLASSIC
            expressionRadio.isChecked -> CalcMode2.EXPRESSION
            rpnRadio.isChecked -> CalcMode2.RPN
            else -> BaseEditor.getEditor()!!.getFilter()
        }
    }

    /**
     * The buttons are enabled only in expression mode. For example, selecting classic disables
     * both and checks real, while selecting expression with the stored flag true checks complex.
     * Each refresh resets the choice to the stored flag, dropping an unconfirmed pick.
     */
    private fun updateRadioStates() {
        val mode = getSelectedMode()
        val acceptsComplex = BaseEditor.getEditor()!!.accepts(mode)
        realRadio.setEnabled(acceptsComplex)
        complexRadio.setEnabled(acceptsComplex)
        if (acceptsComplex) {
            if (settings.isVisible) complexRadio.setChecked(true)
            else realRadio.setChecked(true)
        } else {
            realRadio.setChecked(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These ids are what the two restore calls in onCreateDialog read back.
        outState.putInt("", changeListener.checked!!.id)
        outState.putInt("", modeGroup.getCheckedRadioButtonId())
        super.onSaveInstanceState(outState)
    }

    private fun onConfirmClick(dialog: DialogInterface, which: Int) {
        applySelection()
    }

    private fun onNegativeClick(dialog: DialogInterface, which: Int) {
        Logger.instance.log(Fonts.decode(""))
        dismissSafely()
    }

    private fun applySelection() {
        val mode = getSelectedMode()
        // Outside expression mode the complex button is disabled, so the stored flag is kept
        // rather than cleared.
        val visible = when {
            complexRadio.isEnabled -> complexRadio.isChecked
            else -> AppSettings2.instance.isVisible
        }
        settings.setVisible(visible)

        val act = ScreenUtils.instance.calculatorActivity!!
        // The mode is non-null here unless nothing was checked and the editor's filter is null.
        act.applyCalcMode(settings.getInputMode(), settings.getIdent(), mode!!, settings.isUseAlt)

        val visText = if (visible) Fonts.decode("") else TextKeys.decodeXor("")
        Logger.instance.log("${mode}$visText")
        dismissSafely()
    }

    companion object {
        /** A mode item was checked: the radio states follow. */
        @JvmStatic
        fun refreshRadioStates(dialog: CalculatorModeDialog) = dialog.updateRadioStates()
    }
}

/** The view id of a checked item of a [CheckableGroup] (its items are views). */
private val Checkable.id: Int get() = (this as View).id

/** Whether complex numbers can be chosen in [mode]: only the expression editor ([CalcEditor]) has the imaginary unit. */
private fun BaseEditor.accepts(mode: CalcMode2?): Boolean = mode == CalcMode2.EXPRESSION
