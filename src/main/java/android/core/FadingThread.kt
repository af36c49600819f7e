/*
 * Runs a fade of canvasView.dragState on its own thread, sleeping 1 ms per step. A fade-in waits
 * 150 ms, then raises the value by 1.5 while it is below 255. A fade-out lowers it by 1 while it
 * is above 0. Under GestureCanvasView.lock, a new fade interrupts the running worker and registers
 * itself, and the finally block clears the slot.
 */
package android.core

class FadingThread(private val canvasView: GestureCanvasView, private val mFadeIn: Boolean) :
    Thread(), Runnable {
    override fun run() {
        synchronized<Unit>(GestureCanvasView.lock) {
            if (canvasView.worker != null) {
                val worker: Thread? = canvasView.worker
                worker!!.interrupt()
            }

            canvasView.worker = this
            Unit
        }

        try {
            if (mFadeIn) {
                sleep(150L)

                var i: Float = canvasView.dragState.toFloat()
                // Starting from 0, this applies 0, 1, 3 and so on up to 253, which is 170 steps,
                // so 255 itself is never applied.
                while (i < 255.0f) {
                    applyAlpha(i.toInt())
                    i += 1.5f
                }
            } else {
                var i: Float = canvasView.dragState.toFloat()
                while (i > 0.0f) {
                    applyAlpha(i.toInt())
                    i -= 1.0f
                }
            }
        } catch (_: InterruptedException) {
        } finally {
            synchronized<Unit>(GestureCanvasView.lock) {
                canvasView.worker = null
                Unit
            }
        }
    }

    fun applyAlpha(alpha: Int) {
        canvasView.dragState = alpha
        canvasView.postInvalidate()
        sleep(1L)
    }
}
