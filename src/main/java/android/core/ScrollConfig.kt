package android.core

/** The step, in dp, by which an expression view ([MeasuredLayout.setIndex]) scrolls for one step of the arrow keys. */
object ScrollConfig {
    private const val STEP_DP = 48f

    fun stepDp(): Float = STEP_DP
}
