package android.core

/** Where the calculator screen ([CalculatorView]) puts a keypad narrower than the screen when it stands below the display. */
object LayoutPrefs {
    /** The keypad's horizontal place; the keypad stands centred unless set otherwise. */
    @JvmStatic
    var alignment: Alignment = Alignment.CENTER

    @JvmStatic
    fun keypadAlignment(): Alignment = alignment
}
