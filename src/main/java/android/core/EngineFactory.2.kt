package android.core

import android.content.Context

class EngineFactory {
    fun createEngine(context: Context, behavior: ViewSettings?): BaseCalcView {
        val engine: BaseCalcView = when (behavior!!.getCalcMode()) {
            CalcMode.ADVANCED_ON -> GridPanelView(context)
            CalcMode.ADVANCED_OFF -> CalcGridView(context)
            CalcMode.COMPACT -> FormulaView2(context)
            CalcMode.MINIMAL -> ResultGridView(context)
        }
        engine.setBehavior(behavior)
        return engine
    }
}
