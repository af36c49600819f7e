/*
 * Refreshes the owning key editor's view whenever the switch is toggled, whichever way.
 */
package android.core

import android.widget.CompoundButton

class ThemeSwitchListener(private val owner: KeyEditorFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        KeyEditorFragment.refreshView(owner)
    }
}
