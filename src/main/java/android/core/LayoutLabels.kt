package android.core

// How the layout list and the main menu name a custom keyboard layout: by its title.
fun PresetFactory.labelFor(layout: ScreenState): String = layout.title ?: ""

fun PresetFactory.format(layout: ScreenState): String = labelFor(layout)
