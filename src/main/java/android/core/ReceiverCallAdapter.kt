/*
 * Adapts a Receiver to a no-argument function that cancels it.
 */
package android.core

class ReceiverCallAdapter(private val receiver: Receiver) : () -> Unit {
    override fun invoke() {
        receiver.cancel()
    }
}
