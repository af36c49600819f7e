/*
 * Shows a popup of Actions for a BaseView and adds the chosen one to it. show builds the menu from
 * the view's item list, puts dividers between action groups, moves the anchor down, and keeps the
 * popup in lastPopup. accept maps the chosen index back to an Action.
 */
package android.core

import android.graphics.PointF

class SelectionMenu(
    private val view: BaseView,
    private val theme: Theme
) : ValueAcceptor {

    override fun accept(index: Int, extra: Any?): Boolean {
        // Items are registered under action.ordinal, so index is read as a position in
        // Action.allActions().
        val action = Action.allActions()[index]
        Logger.log("SelMenuItem:" + action.name)
        view.addItem(action)
        return true
    }

    fun show(point: PointF, longPress: Boolean) {
        // Nothing is shown while the main menu presenter is disabled.
        if (MainMenuPresenter.instance.isEnabled()) {
            val ctx = view.context
            val items: List<Action> = view.getItemList()
            val factory = PopupMenu.factory
            val menu = factory.createMenuDialog(ctx!!, theme, MenuStyle.DEFAULT, true, longPress)
            var previous: Action? = null
            for (action in items) {
                // A divider separates actions of different groups
                if (previous != null && !Action.sameGroup(previous, action)) {
                    menu.addDivider(ctx, false)
                }
                // The icon and title keys are built from the action name.
                menu.addSelectionItem(
                    ctx,
                    action.ordinal,
                    DensityScaler.instance.resolveDrawableId(
                        ctx,
                        "selection." + action.name + ".icon"
                    ),
                    "selection." + action.name + ".title",
                    this,
                    false
                )
                previous = action
            }
            // Changes the caller's PointF in place, moving it down by the shadow radius in pixels
            // times minScale.
            point.y += DensityScaler.instance.dpToPx(AppConstants.shadowRadius) * AppConstants.minScale
            menu.showPopup(view, point, false)
            lastPopup = menu
        }
    }

    companion object {
        /**
         * A static field, shared by all instances and replaced on each show.
         */
        @JvmStatic
        var lastPopup: PopupMenu? = null
    }
}
