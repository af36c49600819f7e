package android.core

/** A keypad layout (title, texts, its key rows), as the presets and settings name it: ScreenState. */
typealias LocaleEntry = ScreenState

// The settings' names for the layout's flags: shown in the list (selected), locked, editable.
fun ScreenState.setEntryVisible(visible: Boolean) = setSelected(visible)

fun ScreenState.setVisibleLocked(locked: Boolean) { isLocked = locked }

fun ScreenState.setEditable(editable: Boolean) { isEditable = editable }
