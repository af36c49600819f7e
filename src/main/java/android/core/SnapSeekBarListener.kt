package android.core

import android.widget.SeekBar

/**
 * Listener that snaps the SeekBar progress to the nearest multiple of a step size.
 */
class SnapSeekBarListener(val owner: SelectionOwner) : SeekBar.OnSeekBarChangeListener {
    // Snap the progress to the nearest multiple of the step size
override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        val value = ((progress + SelectionOwner.getStep() / 2) / SelectionOwner.getStep()) * SelectionOwner.getStep()
        if (value != progress) SelectionOwner.getProgressBar(owner)!!.setProgress(value)
        SelectionOwner.update(owner)
    }

override fun onStartTrackingTouch(bar: SeekBar) {}

override fun onStopTrackingTouch(bar: SeekBar) {}
}
