/*
 * When the user releases the seek bar, commits the owner's selection. If the session state has
 * history enabled, it also asks the shared updater to refresh from that seek bar. Progress and
 * touch-start events are ignored.
 */
package android.core

import android.widget.SeekBar

class SeekBarChangeListener(private val owner: SelectionOwner) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(seek: SeekBar) {}
    override fun onStopTrackingTouch(seek: SeekBar) {
        SelectionOwner.commitSelection(owner)
        val state = SelectionOwner.sessionStateOf(owner)!!
        if (state.isHistoryEnabled()) {
            UpdaterHolder.Companion.getInstance().update(SelectionOwner.seekBarOf(owner)!!, false)
        }
    }
}
