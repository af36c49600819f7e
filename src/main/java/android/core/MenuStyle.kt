package android.core

/** Look of a popup menu's items. */
enum class MenuStyle {
    DEFAULT, STANDARD, WITH_ICONS
}
