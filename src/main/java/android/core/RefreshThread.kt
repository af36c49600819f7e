/*
 * Runs a loop that redraws the calculator display and then decides, under SessionState's lock,
 * whether to continue. When running is false and the deadline has not passed, the thread sleeps
 * until just after the next whole minute from the start time. In every other case, it unregisters
 * itself as worker if it still is the worker, clears the timer session when running is false, and
 * ends.
 */
package android.core

import android.view.View

class RefreshThread : Thread() {

    @JvmField
    var running: Boolean = false

    fun setRunning(running: Boolean) {
        this.running = running
    }

    override fun run() {
        while (true) {
            val screen: CalculatorView? = DensityScaler.instance.calculatorState
            val display: View? = screen?.displayView
            if (display != null) {
                display.postInvalidate()
            }
            val companion = SessionState.companion
            val delay: Long = synchronized(companion.getLock()) {
                if (!running) {
                    // Throws if no deadline is set.
                    val endTime: Long = companion.getDeadline()!!
                    if (endTime >= System.currentTimeMillis()) {
                        val now = System.currentTimeMillis()
                        val elapsedMinutes = (now - companion.getStartTime()!!) / 60 / 1000
                        // Wake up shortly after the next full minute counted from the start time.
                        return@synchronized companion.getStartTime()!! + (elapsedMinutes + 1) * 60 * 1000 + 100 - System.currentTimeMillis()
                    }
                }
                // Only clears the worker slot if this thread still holds it, so a newer worker
                // stays registered.
                if (companion.getWorker() == this) {
                    companion.setWorker(null)
                }
                if (!running) {
                    TimerManager.clearSession()
                }
                return
            }
            Thread.sleep(delay)
        }
    }
}
