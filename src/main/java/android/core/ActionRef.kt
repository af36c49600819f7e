/*
 * Adapts a BubbleView into a no-argument callable that passes it to BubbleView.reset.
 */
package android.core

class ActionRef(private val receiver: BubbleView) : () -> Unit {
    override fun invoke() {
        BubbleView.reset(this.receiver)
    }
}
