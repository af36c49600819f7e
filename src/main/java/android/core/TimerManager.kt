package android.core

object TimerManager {

    // ── Session lifecycle ──────────────────────────────────────────────────────

    /**
     * Starts a new timed session.
     * Stores the mode, the session length in hours and the start time, then resets
     * the current editor, clears its cursor entries and refreshes it.
     */
    fun startSession(mode: Country, precision: Int) {
        val p = AppContainer.instance
        p.setRoundingMode(mode)
        p.setPrecisionOverride(precision)
        p.setSeed(System.currentTimeMillis())

        BaseEditor.getMode()?.let { frag ->
            frag.onReset()
            frag.getCursor()!!.clearEntries()
            frag.setFlag(true)
            frag.refreshState(true, false, false, false)
        }
    }


    // ── Session queries ────────────────────────────────────────────────────────

    /** True when a timed session is active. */
    fun hasActiveSession(): Boolean = AppContainer.instance.getSeed() != null

    /** Record looked up for the session's mode, or null if no session. */
    fun getSessionRecord(): ComputeArgs? {
        val p = AppContainer.instance
        return p.getSeed()?.let { seed -> SharedList.registry.findCountry(p.getRoundingMode()!!) }
    }

    /** Clock timestamp (ms) when this session ends, or null if no session. */
    fun getEndTimeMillis(): Long? {
        val p = AppContainer.instance
        return p.getSeed()?.let { seed -> seed + p.getPrecisionOverride()!!.toLong() * 60 * 60 * 1000 }
    }

    // ── Remaining time ─────────────────────────────────────────────────────────

    /** Milliseconds remaining, or null if no active session. */
    fun getRemainingMillis(): Long? = getEndTimeMillis()?.let { end -> end - System.currentTimeMillis() }

    /**
     * Remaining time as hours followed by minutes.
     * Returns null if no active session.
     */
    fun getRemainingTimeText(): String? {
        val remaining = getRemainingMillis() ?: return null
        val totalSeconds = remaining / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds - hours * 3600) / 60
        val hh = (if (hours <= 9) "" else "") + hours + ""
        return (if (minutes <= 9) hh + "" else hh) + minutes
    }

    // ── Session reset ──────────────────────────────────────────────────────────

    /**
     * Clears all session state (start time, mode, session length)
     * and refreshes the current editor.
     */
    fun clearSession() {
        val p = AppContainer.instance
        p.setSeed(null)
        p.setRoundingMode(null)
        p.setPrecisionOverride(null)
        BaseEditor.getMode()?.refreshState(true, false, false, false)
    }
}
