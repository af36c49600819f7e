package android.core

import android.widget.LinearLayout
import cz.syredex.utils.CalculatorMode
import cz.syredex.utils.NumberDisplayMode
import lornerix.Expression
import lornerix.KeypadView
import lornerix.ResultFormat

/**
 * The ADVANCED engine ([EngineFactory.create] for [CalculatorMode.ADVANCED]): it shows the ADVANCED calculator
 * ([CalculatorView], its display and keypad) in the activity's keyboard, runs the editor that
 * [EngineFactory.createEditor] makes with the view as its listener, and answers the shell screens (conversions,
 * constants) for the expression engine and the number formats.
 */
class CalculatorManager : AdvancedEngine() {
    private var keyboard: KeypadView? = null
    private var view: CalculatorView? = null
    private var editor: BaseEditor? = null
    private var format = FormatSettings(NumberDisplayMode.NORM, -1)
    private var resultFormat = ResultFormat.STANDARD

    override fun setKeyboard(keyboard: KeypadView) {
        this.keyboard = keyboard
    }

    override fun showIn(keyboard: KeypadView) {
        this.keyboard = keyboard
        val calculator = CalculatorView(keyboard.context)
        keyboard.addView(calculator, LinearLayout.LayoutParams(-1, -1))
        view = calculator
        val created = BaseEditor.instance ?: EngineFactory.createEditor(CalcMode2.DEFAULT)
        editor = created
        created.setListener(calculator)
        calculator.buildViews()
    }

    override fun refresh(modeChanged: Boolean) {
        editor?.requestRefresh(modeChanged)
        view?.refresh()
    }

    override fun restoreSession() {
        editor?.loadState()
    }

    override fun save(full: Boolean) {
        editor?.saveState(full)
    }

    /** [save] under the name the shell screens call it by. */
    fun saveState(full: Boolean) = save(full)

    override fun applySettings(format: FormatSettings, mode: CalculatorMode, extended: Boolean) {
        this.format = format
        editor?.requestRefresh(true)
    }

    override fun insertValue(value: CalcValue, expression: Expression?, displayMode: NumberDisplayMode?,
                             outputFormat: ResultFormat?, toHistory: Boolean, replace: Boolean) {
        if (displayMode != null) format = FormatSettings(displayMode, format.digits)
        if (outputFormat != null) resultFormat = outputFormat
        putValue(value, false)
    }

    override fun putValue(value: CalcValue, select: Boolean) {
        val current = editor ?: return
        synchronized(BaseEditor.lock) {
            current.enterResult(Arithmetic2.instance.makeNumber(value.value), true, false)
        }
    }

    override fun getOutputFormat(): ResultFormat = resultFormat

    /** The notation numbers are shown in. */
    fun getNumberDisplayMode(): NumberDisplayMode = format.displayMode

    /** The output format for [displayMode], with the digits of the current format. */
    fun getOutputFormat(displayMode: NumberDisplayMode): FormatSettings = FormatSettings(displayMode, format.digits)

    /** The running editor's evaluation request, from which the shell screens make their evaluators. */
    fun getExpressionEngine(): Evaluator = editor?.getSession2() ?: Calculator2.factory.createSession()

    companion object {
        /** The current engine when it is the ADVANCED one. */
        @JvmStatic
        fun getInstance(): CalculatorManager? = CalculatorEngine.getInstance() as? CalculatorManager
    }
}
