package android.core

/** The store of the user's keypad layouts as the presets and the layout view name it: [LayoutStore]. */
typealias DataRepository = LayoutStore

// The store's list in the forms the presets and the layout view call
fun LayoutStore.listEntries(): List<ScreenState> = items

fun LayoutStore.getScreens(): List<ScreenState> = items

fun LayoutStore.findLayout(key: String?): ScreenState? = items.firstOrNull { it.title == key }

/** The settings' store of keypad layouts ([tokens]). */
fun AppSettings2.getLayoutList(): LayoutStore = LayoutStore.instance
