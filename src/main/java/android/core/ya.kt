/*
 * Builds the key grids of a calculator keyboard as rows of CellValue pairs: a primary CellType and
 * a shifted one. It also reports which cell types a layout uses. getMatchingSet picks one primary
 * grid (four rows of five) and one function grid (five rows of six) by isSmall, and gathers every
 * type in them. Each builder reads isEnabled, isExtended, isENG and LocaleRegistry feature flags
 * while it runs, so a grid reflects the state at the moment it is built. isEnabled goes through
 * the open isVisible, so a subclass that overrides isVisible switches every _ENABLED variant at
 * once.
 */
package android.core

open class KeyboardLayout : ViewSettings() {

    private var enabled = false

    override fun getDisplayMode(): DisplayMode = DisplayMode.STANDARD

    /** The standard keys with their shifted labels ([CalcGridView]). */
    override val settings: CalcMode = CalcMode.ADVANCED_OFF

    /**
     * Six columns by five rows matches the size of the function grids from buildRowsAlt and
     * buildAltRows. colCount just reads columnCount.
     */
    val columnCount = 6
    val colCount get() = columnCount
    val rowCount = 5
    val tabCount = 5
    val depth = 4

    /**
     * Collects the distinct cell types of the two grids chosen by isSmall: buildCompactRows plus
     * buildRowsAlt when true, buildFullRows plus buildAltRows otherwise. Because the result is a
     * set, repeats collapse, so the many EMPTY cells of buildFullRows count as one entry.
     */
    override fun getMatchingSet(invert: Boolean, isSmall: Boolean): Set<CellType> {
        val set = mutableSetOf<CellType>()

        // Adds each cell's primary type, which must be non-null or first!! throws, and adds its
        // secondary type only when that is not null.
        fun add(rows: List<List<CellValue>>) {
            for (row in rows) {
                for (cell in row) {
                    set.add(cell.first!!)
                    cell.second?.let { set.add(it) }
                }
            }
        }
        if (isSmall) {
            add(buildCompactRows())
        } else {
            add(buildFullRows())
        }

        // Second pass, so the result holds the function grid's types as well. The small case pairs
        // buildRowsAlt with buildCompactRows, and the large case pairs buildAltRows with
        // buildFullRows.
        if (isSmall) {
            add(buildRowsAlt(isVisible()))
        } else {
            add(buildAltRows(isVisible()))
        }

        return set
    }

    /**
     * This override and the five properties below answer true whatever the argument or the
     * layout's state.
     */
    override fun setEnabled(showTab: Boolean): Boolean = true

    override val isSnapEnabled: Boolean get() = true

    override val isLocked: Boolean get() = true

    override val isFlagSet: Boolean get() = true

    override val isAvailable: Boolean get() = true

    override val isActive: Boolean get() = true

    override val isReady: Boolean get() = true

    /**
     * Returns the private enabled flag, which starts false and is not assigned in this class.
     * Without an override, every builder therefore takes its non-enabled branches.
     */
    open fun isVisible(): Boolean = enabled

    /**
     * Routes through isVisible, so an override of isVisible also drives isEnabled and every
     * _ENABLED cell choice.
     */
    override fun isEnabled(): Boolean = isVisible()

    /**
     * Four rows of five cells, used by [getKeys] when `isSmall` is set.
     */
    @Suppress("ConvertListInitializersToCollectionOf", "RemoveRedundantCallsOfConversionMethods")
    open fun buildCompactRows(): MutableList<MutableList<CellValue>> {
        // Read once per build and used only for the last cell's shifted type.
        val showScroller = LocaleRegistry.containsAd(FeatureFlag.SCROLLER)
        // Most cells are fixed; only R1C1, R1C4, R1C5 and R4C5 vary. For R4C5, isExtended wins
        // over isEnabled for the primary type, and the shifted type needs both isExtended and the
        // scroller flag. For example, with isExtended true and the flag off, the cell is
        // (NUM_R4C5, NUM_R4C5_SHIFT).
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.NUM_R1C1, if (isEnabled()) CellType.NUM_R1C1_SHIFT_ENABLED else CellType.NUM_R1C1_SHIFT),
                CellValue(CellType.NUM_R1C2, CellType.NUM_R1C2_SHIFT),
                CellValue(CellType.NUM_R1C3, CellType.NUM_R1C3_SHIFT),
                CellValue(if (isEnabled()) CellType.NUM_R1C4_ENABLED else CellType.NUM_R1C4, if (isEnabled()) CellType.NUM_R1C4_SHIFT_ENABLED else CellType.NUM_R1C1_SHIFT_ENABLED),
                CellValue(if (isEnabled()) CellType.NUM_R1C5_ENABLED else CellType.NUM_R1C5, CellType.NUM_R1C5_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.NUM_R2C1, CellType.NUM_R2C1_SHIFT),
                CellValue(CellType.NUM_R2C2, CellType.NUM_R2C2_SHIFT),
                CellValue(CellType.NUM_R2C3, CellType.NUM_R2C3_SHIFT),
                CellValue(CellType.NUM_R2C4, CellType.NUM_R2C4_SHIFT),
                CellValue(CellType.NUM_R2C5, CellType.NUM_R2C5_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.NUM_R3C1, CellType.NUM_R3C1_SHIFT),
                CellValue(CellType.NUM_R3C2, CellType.NUM_R3C2_SHIFT),
                CellValue(CellType.NUM_R3C3, CellType.NUM_R3C3_SHIFT),
                CellValue(CellType.NUM_R3C4, CellType.NUM_R3C4_SHIFT),
                CellValue(CellType.NUM_R3C5, CellType.NUM_R3C5_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.NUM_R4C1, CellType.NUM_R4C1_SHIFT),
                CellValue(CellType.NUM_R4C2, CellType.NUM_R4C2_SHIFT),
                CellValue(CellType.NUM_R4C3, CellType.NUM_R4C3_SHIFT),
                CellValue(CellType.NUM_R4C4, CellType.NUM_R4C4_SHIFT),
                CellValue(
                    if (isExtended()) CellType.NUM_R4C5 else if (isEnabled()) CellType.NUM_R4C5_ENABLED else CellType.NUM_R4C5,
                    if (isExtended() && showScroller) CellType.NUM_R4C5_SHIFT_EXTENDED else CellType.NUM_R4C5_SHIFT
                )
            )
        )
    }

    /**
     * Five rows of six cells, used by [getKeys] when `isSmall` is set.
     */
    @Suppress("ConvertListInitializersToCollectionOf", "unused", "RemoveRedundantCallsOfConversionMethods")
    open fun buildRowsAlt(isABSActive: Boolean): MutableList<MutableList<CellValue>> {
        // Same scroller flag as in buildCompactRows, but here it chooses the whole fourth cell of
        // row five.
        val showScroller = LocaleRegistry.containsAd(FeatureFlag.SCROLLER)
        // Row one's second shifted type follows the ALTERNATE_KEY flag. For R3C6 and R4C4 the
        // shifted type checks isENG before isEnabled, so the _ENG type wins when both are true.
        // For example, isENG true and isEnabled true give FN_R4C4_ENABLED with FN_R4C4_SHIFT_ENG.
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.FN_R1C1, CellType.FN_R1C1_SHIFT),
                CellValue(CellType.FN_R1C2, if (LocaleRegistry.containsAd(FeatureFlag.ALTERNATE_KEY)) CellType.FN_R1C2_SHIFT_ALTERNATE else CellType.FN_R1C2_SHIFT),
                CellValue(CellType.FN_R1C3, CellType.EMPTY),
                CellValue(CellType.FN_R1C4, CellType.EMPTY),
                CellValue(CellType.FN_R1C5, CellType.EMPTY),
                CellValue(CellType.FN_R1C6, CellType.FN_R1C6_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.FN_R2C1, CellType.FN_R2C1_SHIFT),
                CellValue(CellType.FN_R2C2, CellType.FN_R2C2_SHIFT),
                CellValue(CellType.FN_R2C3, CellType.FN_R2C3_SHIFT),
                CellValue(CellType.FN_R2C4, CellType.FN_R2C4_SHIFT),
                CellValue(CellType.FN_R2C5, CellType.FN_R2C5_SHIFT),
                CellValue(CellType.FN_R2C6, CellType.EMPTY)

            ),
            mutableListOf(
                CellValue(CellType.FN_R3C1, CellType.FN_R3C1_SHIFT),
                CellValue(CellType.FN_R3C2, CellType.FN_R3C2_SHIFT),
                CellValue(CellType.FN_R3C3, CellType.FN_R3C3_SHIFT),
                CellValue(CellType.FN_R3C4, CellType.FN_R3C4_SHIFT),
                CellValue(CellType.FN_R3C5, CellType.FN_R3C5_SHIFT),
                CellValue(CellType.FN_R3C6, if (isENG()) CellType.FN_R3C6_SHIFT_ENG else if (isEnabled()) CellType.FN_R3C6_SHIFT_ENABLED else CellType.FN_R3C6_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.FN_R4C1, CellType.FN_R4C1_SHIFT),
                CellValue(CellType.FN_R4C2, CellType.FN_R4C2_SHIFT),
                CellValue(CellType.FN_R4C3, CellType.FN_R4C3_SHIFT),
                CellValue(if (isEnabled()) CellType.FN_R4C4_ENABLED else CellType.FN_R4C4, if (isENG()) CellType.FN_R4C4_SHIFT_ENG else if (isEnabled()) CellType.FN_R4C4_SHIFT_ENABLED else CellType.FN_R4C4_SHIFT),
                CellValue(CellType.FN_R4C5, CellType.FN_R4C5_SHIFT),
                CellValue(CellType.FN_R4C6, CellType.FN_R4C6_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.FN_R5C1, CellType.FN_R5C1_SHIFT),
                CellValue(CellType.FN_R5C2, CellType.FN_R5C2_SHIFT),
                CellValue(CellType.FN_R5C3, CellType.FN_R5C3_SHIFT),
                if (isExtended() && showScroller) {
                    // With isExtended and the scroller flag both on, the extended key takes
                    // NUM_R4C5_SHIFT, a primary-grid type, as its shifted type.
                    CellValue(CellType.FN_R5C4_EXTENDED, CellType.NUM_R4C5_SHIFT)
                } else {
                    // Used when either isExtended or the scroller flag is false.
                    CellValue(CellType.FN_R5C4, CellType.FN_R5C4_SHIFT)
                },
                CellValue(CellType.FN_R5C5, CellType.FN_R5C5_SHIFT),
                CellValue(CellType.FN_R5C6, CellType.FN_R5C6_SHIFT)
            )
        )
    }

    /**
     * Four rows of five cells with most secondary cells left empty.
     */
    @Suppress("ConvertListInitializersToCollectionOf", "RemoveRedundantCallsOfConversionMethods")
    open fun buildFullRows(): MutableList<MutableList<CellValue>> {

        // Blank cells here use EMPTY for either half instead of null, so getMatchingSet's first!!
        // meets no null from this grid.
        val empty = CellType.EMPTY
        // Unlike buildCompactRows, R4C2 and R4C4 have an EMPTY primary, and R1C4's shifted type is
        // EMPTY unless isEnabled. R4C5's extended shifted type depends on isExtended alone, with
        // no scroller check, so isExtended true gives (NUM_R4C5, NUM_R4C5_SHIFT_EXTENDED_FULL).
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.NUM_R1C1, empty),
                CellValue(CellType.NUM_R1C2, empty),
                CellValue(CellType.NUM_R1C3, empty),
                CellValue(if (isEnabled()) CellType.NUM_R1C4_ENABLED else CellType.NUM_R1C4, if (isEnabled()) CellType.NUM_R1C4_SHIFT_ENABLED else empty),
                CellValue(if (isEnabled()) CellType.NUM_R1C5_ENABLED else CellType.NUM_R1C5, CellType.NUM_R1C5_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.NUM_R2C1, CellType.NUM_R2C1_SHIFT),
                CellValue(CellType.NUM_R2C2, CellType.NUM_R2C2_SHIFT),
                CellValue(CellType.NUM_R2C3, CellType.NUM_R2C3_SHIFT),
                CellValue(CellType.NUM_R2C4, CellType.NUM_R2C4_SHIFT),
                CellValue(CellType.NUM_R2C5, CellType.NUM_R2C5_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.NUM_R3C1, empty),
                CellValue(CellType.NUM_R3C2, empty),
                CellValue(CellType.NUM_R3C3, CellType.NUM_R3C3_SHIFT),
                CellValue(CellType.NUM_R3C4, CellType.NUM_R3C4_SHIFT),
                CellValue(CellType.NUM_R3C5, CellType.NUM_R3C5_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.NUM_R4C1, CellType.NUM_R4C1_SHIFT),
                CellValue(empty, CellType.NUM_R4C2_SHIFT),
                CellValue(CellType.NUM_R4C3, CellType.NUM_R4C3_SHIFT),
                CellValue(empty, empty),
                CellValue(
                    if (isExtended()) CellType.NUM_R4C5 else if (isEnabled()) CellType.NUM_R4C5_ENABLED else CellType.NUM_R4C5,
                    if (isExtended()) CellType.NUM_R4C5_SHIFT_EXTENDED_FULL else CellType.NUM_R4C5_SHIFT
                )
            )
        )
    }

    /**
     * Five rows of six cells with many cells left empty.
     */
    open fun buildAltRows(hasDX: Boolean): MutableList<MutableList<CellValue>> {
        // Row one matches row one of buildRowsAlt, and rows two to four use FN_ALT_ types. Row
        // five reuses function types, starting with FN_R4C2, whose shifted type here is FN_R4C3.
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.FN_R1C1, CellType.FN_R1C1_SHIFT),
                CellValue(CellType.FN_R1C2, if (LocaleRegistry.containsAd(FeatureFlag.ALTERNATE_KEY)) CellType.FN_R1C2_SHIFT_ALTERNATE else CellType.FN_R1C2_SHIFT),
                CellValue(CellType.FN_R1C3, CellType.EMPTY),
                CellValue(CellType.FN_R1C4, CellType.EMPTY),
                CellValue(CellType.FN_R1C5, CellType.EMPTY),
                CellValue(CellType.FN_R1C6, CellType.FN_R1C6_SHIFT)
            ),
            mutableListOf(
                CellValue(CellType.FN_ALT_R2C1, CellType.FN_ALT_R2C1_SHIFT),
                CellValue(CellType.FN_ALT_R2C2, CellType.FN_ALT_R2C2_SHIFT),
                CellValue(CellType.FN_ALT_R2C3, CellType.FN_ALT_R2C3_SHIFT),
                CellValue(CellType.FN_ALT_R2C4, CellType.EMPTY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
                CellValue(CellType.FN_R2C6, CellType.EMPTY)
            ),
            mutableListOf(
                CellValue(CellType.FN_ALT_R3C1, CellType.FN_ALT_R3C1_SHIFT),
                CellValue(CellType.FN_ALT_R3C2, CellType.FN_ALT_R3C2_SHIFT),
                CellValue(CellType.FN_ALT_R3C3, CellType.FN_ALT_R3C3_SHIFT),
                CellValue(CellType.FN_ALT_R3C4, CellType.FN_ALT_R3C4_SHIFT),
                CellValue(CellType.FN_ALT_R3C5, CellType.FN_ALT_R3C5_SHIFT),
                CellValue(CellType.EMPTY, CellType.EMPTY)
            ),
            mutableListOf(
                CellValue(CellType.FN_ALT_R4C1, CellType.EMPTY),
                CellValue(CellType.FN_ALT_R4C2, CellType.EMPTY),
                CellValue(CellType.FN_ALT_R4C3, CellType.EMPTY),
                CellValue(CellType.FN_ALT_R4C4, CellType.EMPTY),
                CellValue(CellType.FN_ALT_R4C5, CellType.EMPTY),
                CellValue(CellType.FN_ALT_R4C6, CellType.EMPTY)
            ),
            mutableListOf(
                CellValue(CellType.FN_R4C2, CellType.FN_R4C3),
                CellValue(CellType.FN_R4C4, CellType.FN_R4C4_SHIFT),
                CellValue(CellType.FN_R5C3, CellType.FN_R5C3_SHIFT),
                if (isExtended()) {
                    // isExtended alone picks the extended key here, without the scroller flag that
                    // buildRowsAlt also requires.
                    CellValue(CellType.FN_R5C4_EXTENDED, CellType.NUM_R4C5_SHIFT)
                } else {
                    // Plain fourth key when isExtended is false.
                    CellValue(CellType.FN_R5C4, CellType.FN_R5C4_SHIFT)
                },
                CellValue(CellType.FN_R5C5, CellType.FN_R5C5_SHIFT),
                CellValue(CellType.FN_R5C6, CellType.FN_R5C6_SHIFT)
            )
        )
    }

    companion object
}
