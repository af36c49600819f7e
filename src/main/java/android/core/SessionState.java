/*
 * Keeps process-wide session state in static fields: optional start and end times, a RefreshThread
 * callback, a numeric limit and precision, and a shared lock object. The accessors read and write
 * the fields directly. The lock is handed out through getLock but never taken inside this class.
 * save passes the country and hours straight to the TimerController companion, which does the
 * scheduling.
 */
package android.core;

public abstract class SessionState {
    /**
     * Both times are boxed Longs that start null, so a caller must check for null before unboxing
     * them.
     */
    public static Long startTime;
    public static Long endTime;
    public static RefreshThread callback;
    public static final TimerController companion = new TimerController(null);
    public static final Object lock = new Object();
    // The session's numeric limit and precision (NumericConstants reads them).
    public static java.math.BigDecimal limit = java.math.BigDecimal.ZERO;
    /**
     * Starts at 0 until setPrecision is called, just as limit starts at BigDecimal.ZERO.
     */
    public static int precision;

    public static java.math.BigDecimal getLimit() {
        return limit;
    }

    public static void setLimit(java.math.BigDecimal limit) {
        SessionState.limit = limit;
    }

    public static int getPrecision() {
        return precision;
    }

    public static void setPrecision(int precision) {
        SessionState.precision = precision;
    }

    public static final Long getEndTime() {
        return endTime;
    }

    public static final void setEndTime(Long endTime) {
        SessionState.endTime = endTime;
    }

    public static final Object getLock() {
        return lock;
    }

    public static final void setStartTime(Long startTime) {
        SessionState.startTime = startTime;
    }

    public static final RefreshThread getCallback() {
        return callback;
    }

    public static final void setCallback(RefreshThread callback) {
        SessionState.callback = callback;
    }

    public static final Long getStartTime() {
        return startTime;
    }

    /** Starts the timed session the country dialog (ChoiceDialogFragment) chose: its country and length in hours. */
    public static void save(Country country, int hours) {
        companion.schedule(country, hours);
    }
}
