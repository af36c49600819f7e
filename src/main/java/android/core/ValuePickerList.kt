/*
 * Lists ten stored value slots. A tap either saves the editor's current selection into the tapped
 * slot or returns that slot's value to the calling activity, and then finishes the activity. The
 * values live in one store shared by every instance through the companion. The click handler reads
 * mode at tap time, so only a mode set to SAVE before the tap makes the tap save.
 */
package android.core

import android.app.Activity
import android.content.Intent
import android.widget.AdapterView
import android.widget.ListView
import java.math.BigDecimal

class ValuePickerList(activity: Activity) : ListView(activity) {

    private var mode: PickerMode? = null

    init {
        populateItems()
    }

    fun setMode(pickerMode: PickerMode?) {
        mode = pickerMode
    }

    fun setResultValue(i: Int) {
        val stored = getValue(i)
        // Sends a copy of the stored node. An empty slot falls back to zero, so the result extra
        // is never null.
        var result = stored?.copyNode(false)
        if (result == null) {
            result = Arithmetic.fromDecimal(BigDecimal.ZERO)
        }

        val intent = Intent()
        intent.putExtra(StringDecoder.unscramble(""), result)
        intent.putExtra(ViewHelper.decodeText(""), false)

        val activity = ScreenUtils.currentActivity()
        activity!!.setResult(Activity.RESULT_OK, intent)
    }

    fun populateItems() {
        val values = ArrayList<Node?>()
        // Always exactly ten rows, slots 0 to 9. Rows for empty slots hold null.
        for (i in 0 until 10) {
            values.add(getValue(i))
        }

        adapter = OptionAdapter(this, getContext(), values)
        dividerHeight = 0
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            Logger.log(StringDecoder.unscramble(""))
            // Any mode other than SAVE, null included, returns the value.
            if (mode == PickerMode.SAVE) {
                saveToSlot(position)
            } else {
                setResultValue(position)
            }
            ((context as Activity)).finish()
        }
    }

    // Stores the simplified selection in the slot, or shows a message when nothing is selected.
    fun saveToSlot(i: Int): Boolean {
        val editors = BaseEditor
        val editor = editors.current()

        // The selection is read and the slot is written while the editor's lock is held.
        synchronized(editors.getLock()) {
            val selection = editor!!.getSelection()
            if (selection!!.selectedNode() != null) {
                val simplifier = ExpressionSimplifier(editor)
                val selected = selection.selectedNode()!!
                val simplified = simplifier.simplify(selected)
                setValue(i, simplified)
                editor.setModified(true)
                return true
            }
            if (editor.getMessenger() != null) {
                val messenger = editor.getMessenger()
                messenger!!.showMessage(ViewHelper.decodeText(""), true)
            }
        }
        // Returns false when nothing is selected. The click handler ignores this result and
        // finishes the activity either way.
        return false
    }

    companion object {
        private val store: CellValueStore = CellValueStore()

        private fun getValue(i: Int): Node? {
            return store.getValue(i)
        }

        private fun setValue(i: Int, value: Node?) {
            store.setValue(i, value)
        }
    }
}
