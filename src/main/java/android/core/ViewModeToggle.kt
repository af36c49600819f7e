package android.core

/**
 * Posted by the calculator screen ([CalculatorView.onStateChanged]) when the classic editor's key state changed:
 * tells the user of the state the keys are in now with a short message, and redraws the keypad's labels.
 */
class ViewModeToggle(private val view: CalculatorView) : Runnable {
    override fun run() {
        val state = BaseEditor.getMode()?.getMode() ?: return
        ScreenUtils.instance.showToast(LocaleText.instance.format2("" + state.name), true)
        view.keypad?.let { ScreenUtils.instance.invalidateTree(it) }
    }
}
