package android.core

/**
 * Runs an animation on its own thread: calls [onStep] with each step from [from] to [to]
 * (every [increment]), one step a millisecond, then [onEnd]. [interrupt] stops it early; then
 * [onInterrupt] runs instead of [onEnd].
 */
class Animator(
    private val from: Int,
    private val to: Int,
    private val increment: Int,
    private val onStep: (Int) -> Unit,
    private val onEnd: () -> Unit,
    private val onInterrupt: (() -> Unit)?
) : Thread() {

    override fun run() {
        try {
            var step = from
            while (step <= to) {
                onStep(step)
                sleep(STEP_MILLIS)
                step += increment
            }
        } catch (e: InterruptedException) {
            onInterrupt?.invoke()
            return
        }
        onEnd()
    }

    companion object {
        private const val STEP_MILLIS = 1L

        // A decoder of hidden texts whose scheme is lost: hands its input back.
        @JvmStatic
        fun decodeString(value: Any?): String = value as String
    }
}
