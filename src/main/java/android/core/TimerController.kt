/*
 * Starts and resumes a timed session whose state lives entirely in SessionState. Under
 * SessionState's lock, startAt marks any current RefreshThread as running, records the start time
 * and TimerManager's end time, and starts a fresh RefreshThread. schedule first registers the
 * session with TimerManager. resume restarts the session only while TimerManager's end time is
 * still ahead, using AppContainer's seed and precision override, and otherwise clears the expired
 * session.
 */
package android.core

class TimerController {
    constructor()

    /** The Java holder (SessionState.companion) creates it as `new TimerController(null)` (the Kotlin default-constructor marker). */
    constructor(marker: Any?)

    fun getDeadline(): Long? {
        return SessionState.getEndTime()
    }

    /**
     * Writes the session start time.
     */
    fun setDeadline(l: Long?) {
        SessionState.setStartTime(l)
    }

    fun startNow(requestedInterval: Int) {
        val now: Long = System.currentTimeMillis()
        startAt(now, requestedInterval)
    }

    fun schedule(callback: Country, requestedInterval: Int) {
        synchronized(getLock()) {
            TimerManager.startSession(callback, requestedInterval)
            startNow(requestedInterval)
        }
    }

    fun getWorker(): RefreshThread? {
        return SessionState.getCallback()
    }

    fun setWorker(thread: RefreshThread?) {
        SessionState.setCallback(thread)
    }

    fun startAt(requestedStart: Long, requestedInterval: Int) {
        synchronized(getLock()) {
            if (SessionState.getCallback() != null) {
                SessionState.getCallback()!!.setRunning(true)
            }

            SessionState.setStartTime(requestedStart)
            SessionState.setEndTime(TimerManager.getEndTimeMillis())
            SessionState.setCallback(RefreshThread())
            SessionState.getCallback()!!.start()
        }
    }

    fun resume() {
        val result: Long = TimerManager.getEndTimeMillis() ?: return

        if (result <= System.currentTimeMillis()) {
            TimerManager.clearSession()
            return
        }
        // Both AppContainer values must be set, or the !! throws.
        val start: Long = AppContainer.instance.getSeed()!!
        startAt(start, AppContainer.instance.getPrecisionOverride()!!.toInt())
    }

    fun getStartTime(): Long? {
        return SessionState.getStartTime()
    }

    fun setEndTime(l: Long?) {
        SessionState.setEndTime(l)
    }

    fun getLock(): Any {
        return SessionState.getLock()
    }
}
