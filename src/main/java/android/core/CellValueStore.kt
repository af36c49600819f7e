/*
 * Reads and writes cell values in the current session's history, keyed by the index as a decimal
 * string; a missing entry reads as a fresh copy of the zero node.
 */
package android.core

class CellValueStore {
    fun getValue(i: Int): GameNode {
        val session = BaseController.current.getMode()!!.getCursor()
        val result = session!!.getHistory().lookup(i.toString())
        return if (result != null) result.expression!! else ExpressionHelper.getZeroNodeAlt().copyNode(true)
    }

    fun setValue(i: Int, node: GameNode) {
        val copy = node.copyNode(false)
        val session = BaseController.current.getMode()!!.getCursor()
        val formula = session!!.getHistory().lookup(i.toString())
        // Writing zero over an entry that session.canSet rejects removes the entry instead of
        // storing it.
        if (ExpressionHelper.isNumberNode(copy) && (copy as EditableNumber).isZero && formula != null && !session.canSet(formula)) {
            session.getHistory().remove(formula)
            return
        }
        if (formula != null) formula.setFormula(copy) else session.getHistory().put(i.toString(), copy)
    }

    fun formatIndex(i: Int): String {
        return if (i == 0) LocaleText.get(MatchFunctionContext.decodeString("")) else i.toString()
    }
}
