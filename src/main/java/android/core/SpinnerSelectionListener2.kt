/*
 * On each spinner selection, notifies the owner of the change and then re-enables the shared
 * editor; losing the selection does nothing.
 */
package android.core

import android.view.View
import android.widget.AdapterView

class SpinnerSelectionListener2(val owner: SelectionOwner) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        SelectionOwner.notifyChanged(owner)
        val editor = BaseEditor.instance!!
        editor.setEnabled(true)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
