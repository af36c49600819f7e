package android.core

/** The display's result lines ([DisplayView.ResultLines]) as the lines in them (HintView, ExprView) name their container. */
typealias RowContainer = DisplayView.ResultLines

/** Whether a line of the container is selected; setting it selects or clears every line. */
var DisplayView.ResultLines.hasSelection: Boolean
    get() = (0 until childCount).any { getChildAt(it).isSelected }
    set(value) {
        for (i in 0 until childCount) getChildAt(i).isSelected = value
    }

/** A line was tapped: a tap on a line while none is selected opens the main menu's prompt for the lines. */
fun DisplayView.ResultLines.showPromptIfNeeded(singleTapped: Boolean) {
    if (!singleTapped || hasSelection) return
    val screen = ScreenUtils.instance.calculatorState ?: return
    MainMenuPresenter(screen).showPrompt()
}

/** The display's result lines. */
val DisplayView.rowContainer: RowContainer?
    get() = controlPanel
