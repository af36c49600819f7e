package android.core

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * A long press on a keypad key: a key that repeats while it is held ([CellType.isHoldable]) starts
 * repeating its action ([RepeatPressRunnable]) until the touch ends ([ViewPressTouchListener]).
 */
class BoardLongClickListener(private val view: VibratingView) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val item = view.currentItem ?: return false
        if (!item.isHoldable() || !view.locked) return false
        view.mode = 0
        view.handler = Handler(Looper.getMainLooper())
        view.handler!!.post(view.pressRunnable!!)
        return true
    }
}
