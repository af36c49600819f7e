package android.core

import android.widget.CompoundButton

/**
 * CheckedChangeListener - Checked State Change Handler
 *
 * Notifies a SelectionOwner when the checked state of a compound button changes.
 */
class CheckedChangeListener(
    private val owner: SelectionOwner
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        SelectionOwner.notifySelection(owner)
    }
}
