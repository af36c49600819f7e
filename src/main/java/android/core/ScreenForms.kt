package android.core

import android.graphics.RectF

// Member forms that the secondary screens (value edit, results, history, variables) call on the views they
// build, for properties that the views hold under Kotlin property names.

fun BaseCalcView.setRenderer(controller: ControllerApi?) {
    renderer = controller
}

fun MeasuredLayout.setTapToSelect(enabled: Boolean) {
    tapToSelect = enabled
}

fun MeasuredLayout.setEventListener(listener: ControllerApi?) {
    eventListener = listener
}

/** The cursor state the editor reports (its error code), as [ExprView.setOptions] takes it. */
fun ExprView.setCursorMode(mode: ErrorCode?) = setOptions(mode)

fun PaddedGridLayout.setPaddingRect(rect: RectF?) {
    paddingRect = rect
}

fun ItemCatalog.getItems(): List<TextHolder>? = items

fun TextHolder.getText(): String = text

fun ResultListView.setDisplayMode(mode: Theme) {
    displayMode = mode
}

fun ResultListView.setSelectable(enabled: Boolean) {
    selectable = enabled
}

/** A short message on the editor's screen (a toast), as the lists and the editor name it: [CalculatorCallbacks.showError]. */
fun CalculatorCallbacks.showMessage(text: String, longDuration: Boolean) = showError(text, longDuration)

/** The screen the editor reports to, as the value lists name it. */
fun BaseEditor.getMessenger(): CalculatorCallbacks? = getLayout()

/** The result that a history row shows under the view id [index] (its result lines are numbered from 0). */
fun ExpressionHelper.findNode(nodes: List<GameNode>?, index: Int): GameNode? = nodes?.getOrNull(index)

fun LabelView.setText(label: String?) {
    text = label
}

/** The label's text size from a theme text appearance attribute ([LabelView.sizeIndex]). */
fun LabelView.setTextSize(appearanceAttr: Int) {
    sizeIndex = appearanceAttr
}

fun NamedValue.getLabel(): String = label

fun NamedValue.getName(): String = name

/** How many entries the variable list holds in all ([VariableListView.getTotalCount]). */
val VariableListView.totalCount: Int
    get() = getTotalCount()

fun BaseCalcView.setColorScheme(scheme: ColorScheme?) {
    colorScheme = scheme
}

/** The saved keypad layouts, as the value-edit screen walks them. */
fun LayoutStore.getLocales(): List<ScreenState> = getEntries()
