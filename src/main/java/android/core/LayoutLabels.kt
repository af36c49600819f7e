package android.core

/** How the main menu lists a custom keyboard layout: by its shown name. */
fun PresetFactory.format(layout: ScreenState): String = labelFor(layout)
