/*
 * Adapts a receiver, which must be a StepNavigator, to a no-argument function that hides its
 * overlay.
 */
package android.core

class ReceiverFunction(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        (receiver as StepNavigator).hideOverlay()
    }
}
