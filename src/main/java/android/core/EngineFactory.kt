/*
 * Maps mode values to objects: an engine from CalculatorMode, an editor controller from CalcMode2,
 * and a calculator view from the settings held in ViewSettings.
 */
package android.core

import android.content.Context
import cz.syredex.utils.CalculatorMode

object EngineFactory {
    /** The calculator's engine for the saved mode (CalculatorActivity): the ADVANCED one, or the BASIC one. */
    @JvmStatic
    fun create(mode: CalculatorMode): CalculatorEngine = when (mode) {
        // Any value other than ADVANCED falls through to the basic calculator.
        CalculatorMode.ADVANCED -> CalculatorManager()
        else -> lornerix.Calculator()
    }

    /**
     * The when has no else branch, so every CalcMode2 value needs its own case here or the code
     * stops compiling.
     */
    fun createEditor(mode: CalcMode2): BaseController {
        return when (mode) {
            CalcMode2.BASIC -> CalculatorEditor()
            CalcMode2.PROGRAMMER -> CalcEditor()
            CalcMode2.SCIENTIFIC -> CalcController2()
        }
    }

    /**
     * behavior must not be null, since the !! throws before any view is built; the view receives
     * it only after construction.
     */
    fun createEngine(context: Context, behavior: ViewSettings?): BaseCalcView {
        val engine: BaseCalcView = when (behavior!!.settings) {
            CalcMode.ADVANCED_ON -> GridPanelView(context)
            CalcMode.ADVANCED_OFF -> CalcGridView(context)
            CalcMode.COMPACT -> FormulaView2(context)
            CalcMode.MINIMAL -> ResultGridView(context)
        }
        engine.behavior = behavior
        return engine
    }
}
