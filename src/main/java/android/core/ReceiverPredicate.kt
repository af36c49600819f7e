/*
 * Adapts StepNavigator to a (Int) -> Boolean function type, passing each call and its Int argument
 * straight to navigate.
 */
package android.core

class ReceiverPredicate(private val receiver: StepNavigator) : (Int) -> Boolean {
    override fun invoke(p1: Int): Boolean {
        return receiver.navigate(p1)
    }
}
