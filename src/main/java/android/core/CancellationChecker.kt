/*
 * Turns a pending thread interrupt into a thrown SentinelError.INSTANCE, clearing the interrupt
 * flag.
 */
package android.core

class CancellationChecker {
    fun checkInterrupted() {
        if (Thread.interrupted()) {
            throw SentinelError.INSTANCE
        }
    }
}
