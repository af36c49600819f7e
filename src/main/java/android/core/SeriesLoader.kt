/*
 * loadChart makes a ReceiptFragment, gives it the editor's page list and then selects one
 * looked-up item; it throws if there is no editor instance.
 */
package android.core

class SeriesLoader {
    fun loadChart() {
        val receipt = ReceiptFragment()
        val editor = BaseEditor.getInstance()!!
        receipt.selectItems(editor.pageList!!)
        receipt.selectItem(Lookup.unscrambleString(""))
    }
}
