package android.core

class FadingThread(private val canvasView: GestureCanvasView, private val mFadeIn: Boolean) :
    Thread(), Runnable {
    override fun run() {
        synchronized<Unit>(GestureCanvasView.getLock()) {
            if (GestureCanvasView.getWorker(canvasView) != null) {
                val worker: Thread? = GestureCanvasView.getWorker(canvasView)
                worker!!.interrupt()
            }

            GestureCanvasView.setWorker(canvasView, this)
            Unit
        }

        try {
            if (mFadeIn) {
                sleep(150L)

                var i: Float = GestureCanvasView.getDrawPointAlpha(canvasView)
                while (i < 255.0f) {
                    applyAlpha(i.toInt())
                    i += 1.5f
                }
            } else {
                var i: Float = GestureCanvasView.getDrawPointAlpha(canvasView)
                while (i > 0.0f) {
                    applyAlpha(i.toInt())
                    i -= 1.0f
                }
            }
        } catch (_: InterruptedException) {
        } finally {
            synchronized<Unit>(GestureCanvasView.getLock()) {
                GestureCanvasView.setWorker(canvasView, null)
                Unit
            }
        }
    }

    fun applyAlpha(alpha: Int) {
        GestureCanvasView.setDrawPointAlpha(canvasView, alpha)
        canvasView.postInvalidate()
        sleep(1L)
    }
}
