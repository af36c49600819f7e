/*
 * Three-dot menu that pops up two fixed choices and hands the picked id to callback. A choice is
 * added only when callback.isAllowed accepts its id with the current mode, so callback must be set
 * before the menu is populated or the !! throws. onAction forwards the id to selectItem and always
 * reports it handled.
 */
package android.core

import cz.syredex.R

class ChoiceMenuView : TripleDotView(
        DensityScaler.instance.getCurrentActivity(),
        ColorScheme.DEFAULT
) {
    var callback: ItemSelectionHandler? = null
    var mode: Int = 0

    override fun populateMenu() {
        val menu = PopupMenu.factory.createMenuDialog(
                context,
                ColorScheme.DEFAULT,
                MenuStyle.STANDARD
        )

        val model = RowModel.Companion
        addEntry(menu, model.getFirstChoiceId(), R.drawable.ic_empty, SeriesCalculator.decodeString(""))
        addEntry(menu, model.getSecondChoiceId(), R.drawable.ic_empty, RenderContext.xorString(""))

        menu.show(this, true, true)
    }

    private fun addEntry(menu: PopupMenu, id: Int, iconRes: Int, title: String) {
        if (callback!!.isAllowed(id, mode)) {
            menu.add(context, id, iconRes, title, this, false)
        }
    }

    override fun onAction(actionId: Int, extra: Any?): Boolean {
        Logger.instance.debug("" + actionId)
        callback!!.selectItem(actionId)
        return true
    }

    override fun isDismissable(): Boolean = false
}
