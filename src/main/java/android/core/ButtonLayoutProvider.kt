/*
 * Describes a calculator keypad as two grids of CellValue cells and reports every key code they
 * contain. buildPrimaryRows and buildSecondaryRows build fresh lists on each call and pick some
 * keys from isWideLayout, isCompactScreen and isDarkTheme, so each result follows whatever those
 * report at call time. getMatchingSet passes both grids through addAllButtons into one ordered
 * set. The remaining overrides return fixed values.
 */
package android.core

class ButtonLayoutProvider : BaseMenuProvider() {
    private var enabled = false
    val largeSize = 5
    val smallSize = 3
    val mediumSize = 4
    val wideSize = 5

    /**
     * Four fixed rows of four keys come first, then a fifth row of four cells whose order depends
     * on isWideLayout().
     */
    fun buildPrimaryRows(): MutableList<MutableList<CellValue>> {
        return mutableListOf<MutableList<CellValue>>(
            mutableListOf(CellValue(KeyCode.BASIC_R1_C1), CellValue(KeyCode.BASIC_R1_C2), CellValue(KeyCode.BASIC_R1_C3), CellValue(KeyCode.BASIC_R1_C4)),
            mutableListOf(CellValue(KeyCode.BASIC_R2_C1), CellValue(KeyCode.BASIC_R2_C2), CellValue(KeyCode.BASIC_R2_C3), CellValue(KeyCode.BASIC_R2_C4)),
            mutableListOf(CellValue(KeyCode.BASIC_R3_C1), CellValue(KeyCode.BASIC_R3_C2), CellValue(KeyCode.BASIC_R3_C3), CellValue(KeyCode.BASIC_R3_C4)),
            mutableListOf(CellValue(KeyCode.BASIC_R4_C1), CellValue(KeyCode.BASIC_R4_C2), CellValue(KeyCode.BASIC_R4_C3), CellValue(KeyCode.BASIC_R4_C4)),
            if (isWideLayout()) {
                // In the wide row, the fourth key is BASIC_BOTTOM_ALTERNATE only when
                // isCompactScreen() is false and isDarkTheme() is true. A compact screen gets
                // BASIC_BOTTOM_DEFAULT even in the dark theme.
                mutableListOf(
                    CellValue(KeyCode.BASIC_WIDE_LEAD),
                    CellValue(KeyCode.BASIC_BOTTOM_SECOND),
                    CellValue(KeyCode.BASIC_BOTTOM_SHARED),
                    CellValue(if (isCompactScreen()) KeyCode.BASIC_BOTTOM_DEFAULT else (if (isDarkTheme()) KeyCode.BASIC_BOTTOM_ALTERNATE else KeyCode.BASIC_BOTTOM_DEFAULT))
                )
            } else {
                // The narrow row moves BASIC_BOTTOM_SHARED to the front, drops BASIC_WIDE_LEAD and
                // ends with BASIC_NARROW_TRAIL. It is the only row that passes 2 as a second
                // CellValue argument, here for the themed key.
                mutableListOf<CellValue>(
                    CellValue(KeyCode.BASIC_BOTTOM_SHARED),
                    CellValue(KeyCode.BASIC_BOTTOM_SECOND),
                    CellValue(
                        if (isCompactScreen()) KeyCode.BASIC_BOTTOM_DEFAULT else (if (isDarkTheme()) KeyCode.BASIC_BOTTOM_ALTERNATE else KeyCode.BASIC_BOTTOM_DEFAULT),
                        2
                    ),
                    CellValue(KeyCode.BASIC_NARROW_TRAIL)
                )
            }
        )
    }

    /**
     * Three rows of five keys. Only the first two cells of row 3 switch to their _ALTERNATE codes,
     * only when isDarkTheme() is true, and with no screen-size check.
     */
    fun buildSecondaryRows(): MutableList<MutableList<CellValue>> {
        return mutableListOf<MutableList<CellValue>>(
            mutableListOf(
                CellValue(KeyCode.EXTRA_R1_C1),
                CellValue(KeyCode.EXTRA_R1_C2),
                CellValue(KeyCode.EXTRA_R1_C3),
                CellValue(KeyCode.EXTRA_R1_C4),
                CellValue(KeyCode.EXTRA_R1_C5)
            ),
            mutableListOf(CellValue(KeyCode.EXTRA_R2_C1), CellValue(KeyCode.EXTRA_R2_C2), CellValue(KeyCode.EXTRA_R2_C3), CellValue(KeyCode.EXTRA_R2_C4), CellValue(KeyCode.EXTRA_R2_C5)),
            mutableListOf(
                CellValue(if (isDarkTheme()) KeyCode.EXTRA_R3_C1_ALTERNATE else KeyCode.EXTRA_R3_C1), CellValue(if (isDarkTheme()) KeyCode.EXTRA_R3_C2_ALTERNATE else KeyCode.EXTRA_R3_C2),
                CellValue(KeyCode.EXTRA_R3_C3), CellValue(KeyCode.EXTRA_R3_C4), CellValue(KeyCode.EXTRA_R3_C5)
            )
        )
    }

    val isSelectable: Boolean
        get() = enabled

    override fun isEnabled(): Boolean = isSelectable

    /**
     * Both parameters are ignored. The LinkedHashSet keeps first-seen order, with primary keys
     * before secondary ones, and drops repeats.
     */
    override fun getMatchingSet(block: Boolean, allowEmpty: Boolean): MutableSet<KeyCode> {
        val result: MutableSet<KeyCode> = LinkedHashSet()
        addAllButtons(result, buildPrimaryRows())
        addAllButtons(result, buildSecondaryRows())
        return result
    }

    /**
     * Walks the rows in order and each row left to right, adding each non-null first into the
     * caller's set. Cells whose first is null add nothing.
     */
    fun addAllButtons(outItf: MutableSet<KeyCode>, rows: MutableList<MutableList<CellValue>>) {
        for (row in rows) {
            for (cell in row) {
                cell.first?.let { outItf.add(it) }
            }
        }
    }

    override val isSnapEnabled: Boolean
        get() = true

    override val isFlagSet: Boolean
        get() = false

    override val isLocked: Boolean
        get() = false

    /**
     * Returns false and leaves enabled unchanged.
     */
    override fun setEnabled(flag: Boolean): Boolean {
        return false
    }

    override val isAvailable: Boolean
        get() = false

    override val isActive: Boolean
        get() = false

    override val isReady: Boolean
        get() = false
    val defaultMode: CalcMode
        get() = CalcMode.LAYOUT_DEFAULT

    /** This layout's keys stand in a plain grid ([GridPanelView]). */
    override val settings: CalcMode
        get() = CalcMode.ADVANCED_ON

    companion object
}
