package android.core

class RedrawListener(
    private val owner: FormulaView2,
    private val expectedId: State
) : AbstractToggle() {
    public override fun refresh() {
        for (mark in FormulaView2.getSymbols(owner)) {
            mark.invalidate()
        }
    }

    public override fun isEnabled(): Boolean {
        val section: ViewSection = owner.getSection()!!
        val currentId: State = section.getMode()
        return currentId === expectedId
    }
}
