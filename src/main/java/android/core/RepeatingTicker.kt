package android.core

/**
 * A thread that executes actions at fixed intervals and can be interrupted mid-execution.
 *
 * @param initialDelay The initial delay before the first tick (in milliseconds)
 * @param ticksPerCycle Number of times to execute onTick in one cycle
 * @param tickInterval Interval between ticks (in milliseconds)
 * @param onTick Action to execute on each tick (receives current tick count within cycle)
 * @param onComplete Action to execute when task completes (optional)
 * @param onCancel Action to execute if task is cancelled (optional)
 * @param restart Whether to start a new cycle after each completed one
 */
class RepeatingTicker(
    @JvmField val initialDelay: Int,
    @JvmField val ticksPerCycle: Int,
    @JvmField val tickInterval: Int,
    @JvmField val onTick: ((tickCount: Int) -> Unit)?,
    @JvmField val onComplete: (() -> Unit)?,
    @JvmField val onCancel: (() -> Unit)?,
    @JvmField val restart: Boolean = false
) : Thread() {

    @JvmField
    var tickCount = 0

    override fun run() {
        try {
            Thread.sleep(initialDelay.toLong())
            tickCount = 0
            outerLoop@ while (true) {
                var ticksExecuted = 0
                while (ticksExecuted < ticksPerCycle) {
                    ticksExecuted++
                    tick()
                    if (isInterrupted) {
                        throw InterruptedException()
                    }
                    if (ticksExecuted == ticksPerCycle && restart) {
                        Thread.sleep(initialDelay.toLong())
                        tickCount = 0
                        continue@outerLoop
                    }
                }
                onComplete?.invoke()
                return
            }
        } catch (e: InterruptedException) {
            onCancel?.invoke()
        }
    }

    @Throws(InterruptedException::class)
    fun tick() {
        onTick?.invoke(tickCount)
        tickCount++
        Thread.sleep(tickInterval.toLong())
    }

    companion object {
        @JvmStatic
        fun decodeString(o: Any): String {
            val encoded = o as String
            val l = encoded.length
            val chars = CharArray(l)
            var i = l - 1
            while (i >= 0) {
                val c = encoded[i]
                --i
                val mapped = c.code xor 0x61
                chars[i + 1] = (mapped xor 0x44).toChar()
                if (i < 0) break

                --i
                chars[i + 1] = (encoded[i + 1].code xor 0x61).toChar()
            }
            return String(chars)
        }
    }
}
