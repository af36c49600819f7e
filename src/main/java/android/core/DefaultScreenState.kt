package android.core

/** A keypad layout entry as the default layout's builder names it: [ScreenState]. */
typealias DefaultScreenState = ScreenState

// ScreenState's properties in the setter and getter forms SettingsFactory2 calls
fun ScreenState.setTitle(title: String?) {
    this.title = title
}

fun ScreenState.setNote(note: String?) {
    this.note = note
}

fun ScreenState.setVisible(visible: Boolean) = setSelected(visible)

fun ScreenState.setLocked(locked: Boolean) {
    isLocked = locked
}

fun ScreenState.getPrimaryHistory(): ExpressionGroups? = primaryHistory
