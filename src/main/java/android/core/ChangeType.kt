package android.core

/** What changed on the display, as the editor tells its screen ([CalculatorCallbacks.notifyChange]). */
enum class ChangeType {
    m,
    THEME_CHANGED
}
