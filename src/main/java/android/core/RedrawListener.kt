package android.core

class RedrawListener(
    private val owner: FormulaView2,
    private val expectedId: State
) : AbstractToggle() {
    /**
     * A top cell's toggle as the keypad makes it, by the place it marks: START, CENTER and END are the controller's
     * three modes in their order (d, m, HiPER); no place matches none of them.
     */
    constructor(owner: FormulaView2, alignment: Alignment?) : this(
        owner,
        when (alignment) {
            Alignment.START -> State.d
            Alignment.CENTER -> State.m
            Alignment.END -> State.HiPER
            else -> State.NONE
        }
    )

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
