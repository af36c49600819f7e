/*
 * Turns the first child of the base node into numeral text when it holds a positive value no
 * greater than 3999. handleSimpleAction shows that text on the current controller's layout.
 * computeReady decides whether the conversion applies, and toRoman builds the text once from a
 * descending value table and caches it.
 */
package android.core

import java.math.BigDecimal

internal class RomanNumeral(node: Node, base: Direction) : Formula(node, base) {
    private val mode = EvalMode.ROMAN
    private var result: String? = null

    override fun getResultKind(): EvalMode {
        return mode
    }

    override fun parseActions(buffer: String?): Array<Category> {
        return arrayOf(Category.SHOW_TEXT, Category.COMMON)
    }

    override fun handleSimpleAction(action: Category, id: String?): Boolean {
        if (action == Category.SHOW_TEXT) {
            val text = toRoman()!!
            val controller = BaseController.locator.state!!
            val ly = controller.getLayout()
            // The title setter forwards the text to setText on the layout; its getter always
            // returns null, so the value cannot be read back.
            ly!!.title = text
            return false
        }
        return super.handleSimpleAction(action, id)
    }

    override fun isAutoReady(): Boolean {
        return false
    }

    override fun computeReady(): Boolean {
        if (loader != Direction.STANDARD) {
            return false
        }
        val node = fetchPage(0, false, false)
        if (node == null) {
            return false
        }
        if (!Arithmetic2.isNumberNode(node)) {
            return false
        }
        if (Arithmetic2.isZeroValued(node)) {
            return false
        }
        val d = Arithmetic2.numericValue(node)
        if (d.compareTo(BigDecimal.ZERO) <= 0) {
            return false
        }
        // compareTo returning 1 means d is above 3999, so 4000 is rejected while 3999 passes.
        if (d.compareTo(MAX_VALUE) == 1) {
            return false
        }
        // isWithinLimit checks that the value lies between getIntMin and getIntMax, because
        // toRoman works on the int value.
        return if (!Arithmetic.util.isWithinLimit(d)) {
            false
        } else true
    }

    fun toRoman(): String? {
        if (result != null) {
            return result
        }
        // This is set before the loop so that += appends to an empty string rather than to null,
        // which would add the text "null".
        result = ""
        val node = awaitPage()
        // A fractional value is truncated here, so 2.5 is converted as 2.
        var n = Arithmetic2.numericValue(node!!).toInt()
        // This is a greedy walk over the descending table: each value's text is appended as many
        // times as the value fits, and that amount is subtracted. For 1994 that is 1000 once, 900
        // once, 90 once and 4 once, which leaves 0.
        for (i in numerals.indices) {
            val sy = numerals[i]
            if (n >= sy.index) {
                val m = n / sy.index
                for (j in 0 until m) {
                    result += sy.text
                }
                n -= m * sy.index
            }
        }
        return result
    }

    override fun buildContentPage(): Node? {
        return baseNode.firstChild
    }

    override fun buildPage(): Node? {
        return baseNode.firstChild
    }

    companion object {
        private var numerals: MutableList<IndexedText> = mutableListOf(
            IndexedText(1000, StringDecoder.decode("")),
            IndexedText(900, Cursor.unscrambleText("")),
            IndexedText(500, StringDecoder.decode("")),
            IndexedText(400, Cursor.unscrambleText("")),
            IndexedText(100, StringDecoder.decode("")),
            IndexedText(90, Cursor.unscrambleText("")),
            IndexedText(50, StringDecoder.decode("")),
            IndexedText(40, Cursor.unscrambleText("")),
            IndexedText(10, StringDecoder.decode("")),
            IndexedText(9, Cursor.unscrambleText("")),
            IndexedText(5, StringDecoder.decode("")),
            IndexedText(4, Cursor.unscrambleText("")),
            IndexedText(1, StringDecoder.decode(""))
        )
        private val MAX_VALUE = BigDecimal.valueOf(3999)
    }
}

/** The numeral the page made is shown as the screen's text. The screen keeps no title to read back. */
private var CalculatorCallbacks.title: String?
    get() = null
    set(value) = setText(value!!)

/** Whether the value lies within the int range (the numeral is made from its int value). */
private fun BigDecimalHelper.isWithinLimit(value: BigDecimal): Boolean =
    value <= getIntMax() && value >= getIntMin()
