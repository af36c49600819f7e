package android.core

import android.graphics.RectF

// Member forms that the secondary screens (value edit, results, history, variables) call on the views they
// build, for properties that the views hold under Kotlin property names.

fun BaseCalcView.setRenderer(controller: ControllerApi?) {
    renderer = controller
}

fun BaseCalcView.getBehavior(): ViewSettings? = behavior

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
