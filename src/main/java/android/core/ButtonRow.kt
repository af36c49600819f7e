/*
 * Holds a button row's settings and derives rowCount from the buttons' y values during
 * construction.
 */
package android.core

class ButtonRow(
    val label: String?,
    val position: Int,
    var visible: Boolean,
    var pressed: Boolean,
    var buttons: Array<LayoutItem>
) {
    var rowCount = 0

    init {
        val items = buttons
        val count = items.size

        for (index in 0 until count) {
            val button = items[index]
            // For example, y values 0 and 2 give 3, and an empty array leaves 0.
            rowCount = maxOf(rowCount, button.y + 1)
        }
    }
}
