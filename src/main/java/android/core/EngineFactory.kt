package android.core

object EngineFactory {
    fun createEditor(mode: CalcMode2): BaseController {
        return when (mode) {
            CalcMode2.BASIC -> CalculatorEditor()
            CalcMode2.PROGRAMMER -> CalcEditor()
            CalcMode2.SCIENTIFIC -> CalcController2()
        }
    }
}
