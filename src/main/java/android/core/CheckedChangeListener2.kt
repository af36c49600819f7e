/*
 * Refreshes the key editor fragment on every check change, whatever the new state.
 */
package android.core

import android.widget.CompoundButton

class CheckedChangeListener2(private val fragment: KeyEditorFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, z: Boolean) {
        KeyEditorFragment.refreshView(fragment)
    }
}
