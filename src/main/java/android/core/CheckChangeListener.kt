/*
 * Calls the owner's refreshView on every checked-state change, whatever the button or new state.
 */
package android.core

import android.widget.CompoundButton

class CheckChangeListener(val owner: KeyEditorFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        this.owner.refreshView()
    }
}
