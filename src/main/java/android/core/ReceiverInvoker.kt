/*
 * Wraps a receiver as a no-argument function that dismisses it when called.
 */
package android.core

class ReceiverInvoker(private val receiver: Receiver) : () -> Unit {

    fun invokeReceiver() {
        val target = receiver
        target.dismiss()
    }

    override fun invoke() {
        invokeReceiver()
    }
}
