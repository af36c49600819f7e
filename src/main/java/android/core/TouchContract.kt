package android.core

import android.view.KeyEvent
import android.view.MotionEvent

/** What a value line hears from the user (a key, a double tap, a touch); the conversion value page answers it ([HintView.setTouchListener]). */
interface TouchContract {
    fun onKeyPressed(event: KeyEvent?): Boolean

    fun onMultiTap(event: MotionEvent?): Boolean

    fun onTouch(event: MotionEvent?): Boolean
}

