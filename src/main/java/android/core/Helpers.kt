package android.core

/**
 * The user's keypad layouts as the layout editor's cell menu lists them (its entries from 20000 on):
 * a cell can be a key that switches to one of them.
 */
object Helpers {
    @JvmField
    val instance = this

    /** The layouts the cell menu offers, in the order it lists them. */
    fun definitions(): LayoutStore = LayoutStore.instance
}

/** The layout at [index] of the store. */
fun LayoutStore.entryAt(index: Int): ScreenState = items[index]

/** The name the layout is shown under ([PresetFactory.labelFor]). */
fun ScreenState.label(): String = Labels.DEFAULT.labelFor(this)
