/*
 * Press-and-hold repeat step for a VibratingView: each run dispatches the popup's action and,
 * while repeating is possible, posts the popup's press runnable again.
 */
package android.core

class RepeatPressRunnable(
    val popup: VibratingView
) : Runnable {
    override fun run() {
        val owner: EventListener = DensityScaler.instance.findStateOwner(popup)!!

        // When the state owner's refresh returns true, the selected type and pending label are
        // sent; otherwise the item type and current text are sent.
        val code: Constants = if (owner.refresh()) popup.getSelectedType() else popup.getItemType()
        val label: String? =
            if (owner.refresh()) VibratingView.getPendingLabel(popup) else VibratingView.getCurrentText(popup)

        popup.setLocked(false)

        VibratingView.dispatchAction(popup, code, label)

        if (popup.overlay != null) {
            popup.overlay!!.refresh()
        }

        // Schedule the next run while repeating is possible
        if (popup.getCurrentItem()!!.isHoldable() && VibratingView.getHandler(popup) != null) {
            VibratingView.applyState(popup, false)

            // Shorter delay after the first ten runs
            VibratingView.setMode(popup, VibratingView.getMode(popup) + 1)
            // Mode is raised before this check, so once it reaches 11 the delay drops from 100 to
            // 50 ms.
            val delay = if (VibratingView.getMode(popup) > 15 || VibratingView.getMode(popup) > 10) 50 else 100

            VibratingView.getHandler(popup)!!.postDelayed(VibratingView.getPressRunnable(popup)!!, delay.toLong())
        }
    }
}
