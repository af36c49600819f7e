package android.core

class CellUpdateTask(@JvmField val table: ResultGridView, @JvmField val useSecondary: Boolean, @JvmField val row: Int, @JvmField val column: Int, @JvmField val primary: Boolean) : ValueAcceptor {

	override fun accept(idx: Int, value: Any?): Boolean {
		val newType: CellType
		var newContent: String? = null

		// Indices from 20000 and from 10000 on select entries of two separate lists
		if (idx >= 20000) {
			newType = CellType.REGISTRY_ENTRY
			newContent = Helpers.instance.definitions().entryAt(idx - 20000).label()
		} else if (idx >= 10000) {
			newType = CellType.CATEGORY_ENTRY
			val holder = TextEntity.instance.current()!!
			val category = holder.category()!!
			newContent = category.items().itemAt(idx - 10000).title()
		} else {
			newType = CellType.entries[idx]
		}

		val cellData = (if (useSecondary) ResultGridView.getAltRows(table) else ResultGridView.getRows(table))!![row][column]

		if (primary) {
			cellData.setSecond(newType)
			cellData.setNote(newContent)
		} else {
			cellData.setFirst(newType)
			cellData.setLabel(newContent)
		}
		table.rebuild()
		return true
	}
}

// The cell menu's entries from 10000 on are the current session's named functions (MainMenuPresenter lists them
// the same way); TextEntity reaches that session.
private fun Session.category(): BuiltinFunctions? = getHistory()

private fun List<FunctionCall>.itemAt(index: Int): FunctionCall = this[index]

private fun FunctionCall.title(): String? = name
