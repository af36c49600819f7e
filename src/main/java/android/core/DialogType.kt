package android.core

/** Dialogs that the calculator view opens on request. */
enum class DialogType {
    ABOUT, HELP, CHANGELOG, FEEDBACK, RATING, SETTINGS, THEMES, KEYPAD, LAYOUTS, LANGUAGE,
    ANGLE_UNIT, NUMBER_FORMAT, PRECISION
}
