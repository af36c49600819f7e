/*
 * Builds the cell grids of one keyboard layout as fixed tables of CellValue objects, each made
 * from a first and a second CellType, with EMPTY filling any unused slot. Two builders return five
 * rows of six cells and take a large flag. Both also read the filter of BaseEditor's companion
 * mode, so that mode must be set before either one is called. The other two builders return four
 * rows of five cells built from COMPACT types and take no argument. Each call creates new mutable
 * lists, so a caller can edit one result without changing what later calls return.
 */
package android.core

/**
 * Every row of a given builder has the same length, which keeps each grid rectangular. Absent keys
 * are padded with EMPTY rather than dropped, so a cell's column index stays the same across
 * variants.
 */
class ColorPalette2 : KeyboardLayout() {
    /**
     * Visibility does not depend on the mode, the filter or any flag.
     */
    override fun isVisible(): Boolean = true

    override fun buildAltRows(large: Boolean): MutableList<MutableList<CellValue>> {
        // The !! throws NullPointerException when mode is null. The filter is read once here and
        // then used only for the fourth cell of row 5.
        val filter = BaseEditor.Companion.mode!!.filter
        // Row 1 leaves its second slot EMPTY, row 2 ends with two EMPTY cells and row 3 ends with
        // one. Row 4 has no second types at all.
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.ROWS_1_1, CellType.ROWS_1_1_SECONDARY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
                CellValue(CellType.ROWS_1_3, CellType.EMPTY),
                CellValue(CellType.ROWS_1_4, CellType.EMPTY),
                CellValue(CellType.ROWS_1_5, CellType.EMPTY),
                CellValue(CellType.ROWS_1_6, CellType.ROWS_1_6_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.ROWS_2_1, CellType.ROWS_2_1_SECONDARY),
                CellValue(CellType.ROWS_2_2, CellType.ROWS_2_2_SECONDARY),
                CellValue(CellType.ROWS_2_3, CellType.ROWS_2_3_SECONDARY),
                CellValue(CellType.ROWS_2_4, CellType.EMPTY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
            ),
            mutableListOf(
                CellValue(CellType.ROWS_3_1, CellType.ROWS_3_1_SECONDARY),
                CellValue(CellType.ROWS_3_2, CellType.ROWS_3_2_SECONDARY),
                CellValue(CellType.ROWS_3_3, CellType.ROWS_3_3_SECONDARY),
                CellValue(CellType.ROWS_3_4, CellType.ROWS_3_4_SECONDARY),
                CellValue(CellType.ROWS_3_5, CellType.ROWS_3_5_SECONDARY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
            ),
            mutableListOf(
                CellValue(CellType.ROWS_4_1, CellType.EMPTY),
                CellValue(CellType.ROWS_4_2, CellType.EMPTY),
                CellValue(CellType.ROWS_4_3, CellType.EMPTY),
                CellValue(CellType.ROWS_4_4, CellType.EMPTY),
                CellValue(CellType.ROWS_4_5, CellType.EMPTY),
                CellValue(CellType.ROWS_4_6, CellType.EMPTY),
            ),
            mutableListOf(
                CellValue(CellType.ROWS_5_1, CellType.ROWS_5_1_SECONDARY),
                CellValue(CellType.ROWS_5_2, CellType.ROWS_5_2_SECONDARY),
                CellValue(CellType.ROWS_5_3, CellType.ROWS_5_3_SECONDARY),
                if (filter == EditorMode.EXTENDED) {
                    // Only the EXTENDED filter selects this pair. Every other filter value falls
                    // through to the plain ROWS_5_4 cell.
                    CellValue(CellType.ROWS_5_4_EXTENDED, CellType.ROWS_5_4_EXTENDED_SECONDARY)
                } else {
                    // In the non-extended case the same key position remains, but it has no second
                    // type.
                    CellValue(CellType.ROWS_5_4, CellType.EMPTY)
                },
                CellValue(CellType.ROWS_5_5, CellType.EMPTY),
                if (large) {
                    // With large=false and a non-extended filter, row 5 is ROWS_5_1 to ROWS_5_3
                    // with their second types, ROWS_5_4/EMPTY, ROWS_5_5/EMPTY, then EMPTY/EMPTY.
                    CellValue(CellType.ROWS_5_6_LARGE, CellType.ROWS_5_6_LARGE_SECONDARY)
                } else {
                    // The placeholder keeps row 5 at six cells, so column indexes line up with the
                    // large variant.
                    CellValue(CellType.EMPTY, CellType.EMPTY)
                },
            ),
        )
    }

    /**
     * Row 1 is identical to row 1 of buildAltRows, while rows 2 to 5 use ALT_ types. Row 4 puts
     * ROWS_5_1, ROWS_5_1_SECONDARY and ROWS_5_2 in first-type positions. Its second types come
     * from ALT_ROWS_4_* except in the fourth cell, which pairs ROWS_5_2 with ROWS_5_2_SECONDARY.
     */
    override fun buildRowsAlt(large: Boolean): MutableList<MutableList<CellValue>> {
        // The same null rule as in buildAltRows applies here. The filter is tested four times
        // below, once for each type of cells 3 and 4 in row 5.
        val filter = BaseEditor.Companion.mode!!.filter
        // For example, with the EXTENDED filter and large=true, row 5 becomes ALT_ROWS_5_1,
        // ALT_ROWS_5_2, ROWS_5_3/ROWS_5_3_SECONDARY, ROWS_5_4_EXTENDED with its second type,
        // ROWS_5_5/EMPTY, then ROWS_5_6_LARGE with its second type. Under any other filter, cell 3
        // is EMPTY/EMPTY and cell 4 is ROWS_5_4/EMPTY.
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.ROWS_1_1, CellType.ROWS_1_1_SECONDARY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
                CellValue(CellType.ROWS_1_3, CellType.EMPTY),
                CellValue(CellType.ROWS_1_4, CellType.EMPTY),
                CellValue(CellType.ROWS_1_5, CellType.EMPTY),
                CellValue(CellType.ROWS_1_6, CellType.ROWS_1_6_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.ALT_ROWS_2_1, CellType.EMPTY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
                CellValue(CellType.ALT_ROWS_2_3, CellType.ALT_ROWS_2_3_SECONDARY),
                CellValue(CellType.ALT_ROWS_2_4, CellType.ALT_ROWS_2_4_SECONDARY),
                CellValue(CellType.ALT_ROWS_2_5, CellType.ALT_ROWS_2_5_SECONDARY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
            ),
            mutableListOf(
                CellValue(CellType.ALT_ROWS_3_1, CellType.ALT_ROWS_3_1_SECONDARY),
                CellValue(CellType.ALT_ROWS_3_2, CellType.ALT_ROWS_3_2_SECONDARY),
                CellValue(CellType.ALT_ROWS_3_3, CellType.ALT_ROWS_3_3_SECONDARY),
                CellValue(CellType.ALT_ROWS_3_4, CellType.ALT_ROWS_3_4_SECONDARY),
                CellValue(CellType.ALT_ROWS_3_5, CellType.ALT_ROWS_3_5_SECONDARY),
                CellValue(CellType.ALT_ROWS_3_6, CellType.ALT_ROWS_3_6_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.ALT_ROWS_4_1, CellType.ALT_ROWS_4_1_SECONDARY),
                CellValue(CellType.ROWS_5_1, CellType.ALT_ROWS_4_2_SECONDARY),
                CellValue(CellType.ROWS_5_1_SECONDARY, CellType.ALT_ROWS_4_3_SECONDARY),
                CellValue(CellType.ROWS_5_2, CellType.ROWS_5_2_SECONDARY),
                CellValue(CellType.ALT_ROWS_4_5, CellType.ALT_ROWS_4_5_SECONDARY),
                CellValue(CellType.ALT_ROWS_4_6, CellType.ALT_ROWS_4_6_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.ALT_ROWS_5_1, CellType.ALT_ROWS_5_1_SECONDARY),
                CellValue(CellType.ALT_ROWS_5_2, CellType.ALT_ROWS_5_2_SECONDARY),
                CellValue(
                    if (filter == EditorMode.EXTENDED) CellType.ROWS_5_3 else CellType.EMPTY,
                    if (filter == EditorMode.EXTENDED) CellType.ROWS_5_3_SECONDARY else CellType.EMPTY,
                ),
                CellValue(
                    if (filter == EditorMode.EXTENDED) CellType.ROWS_5_4_EXTENDED else CellType.ROWS_5_4,
                    if (filter == EditorMode.EXTENDED) CellType.ROWS_5_4_EXTENDED_SECONDARY else CellType.EMPTY,
                ),
                CellValue(CellType.ROWS_5_5, CellType.EMPTY),
                if (large) {
                    // The large rule matches buildAltRows, so both six-column builders gain or
                    // lose the same final key together.
                    CellValue(CellType.ROWS_5_6_LARGE, CellType.ROWS_5_6_LARGE_SECONDARY)
                } else {
                    CellValue(CellType.EMPTY, CellType.EMPTY)
                },
            ),
        )
    }

    /**
     * Four rows of five cells. Unlike the other builders, this one takes no parameters and reads
     * neither the editor mode nor a large flag argument. Its only variation is the last cell's
     * secondary, which depends on isExtended().
     */
    override fun buildCompactRows(): MutableList<MutableList<CellValue>> {
        // Rows 1 and 2 give every cell a second type. Row 3's second cell and row 4's third cell
        // always have EMPTY as their second type. When isExtended() is false, row 4's last cell
        // has an EMPTY second type too, making three such cells instead of two.
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.COMPACT_1_1, CellType.COMPACT_1_1_SECONDARY),
                CellValue(CellType.COMPACT_1_2, CellType.COMPACT_1_2_SECONDARY),
                CellValue(CellType.COMPACT_1_3, CellType.COMPACT_1_3_SECONDARY),
                CellValue(CellType.COMPACT_1_4, CellType.COMPACT_1_4_SECONDARY),
                CellValue(CellType.COMPACT_1_5, CellType.COMPACT_1_5_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.COMPACT_2_1, CellType.COMPACT_2_1_SECONDARY),
                CellValue(CellType.COMPACT_2_2, CellType.COMPACT_2_2_SECONDARY),
                CellValue(CellType.COMPACT_2_3, CellType.COMPACT_2_3_SECONDARY),
                CellValue(CellType.COMPACT_2_4, CellType.COMPACT_2_4_SECONDARY),
                CellValue(CellType.COMPACT_2_5, CellType.COMPACT_2_5_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.COMPACT_3_1, CellType.COMPACT_3_1_SECONDARY),
                CellValue(CellType.COMPACT_3_2, CellType.EMPTY),
                CellValue(CellType.COMPACT_3_3, CellType.COMPACT_3_3_SECONDARY),
                CellValue(CellType.COMPACT_3_4, CellType.COMPACT_3_4_SECONDARY),
                CellValue(CellType.COMPACT_3_5, CellType.COMPACT_3_5_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.COMPACT_4_1, CellType.COMPACT_4_1_SECONDARY),
                CellValue(CellType.COMPACT_4_2, CellType.COMPACT_4_2_SECONDARY),
                CellValue(CellType.COMPACT_4_3, CellType.EMPTY),
                CellValue(CellType.COMPACT_4_4, CellType.COMPACT_4_4_SECONDARY),
                CellValue(CellType.COMPACT_4_5, if (isExtended()) CellType.COMPACT_4_5_SECONDARY else CellType.EMPTY),
            ),
        )
    }

    /**
     * This builder uses the same COMPACT first types as buildCompactRows but different second
     * types. It consults neither isExtended() nor the editor mode, so its output never varies.
     */
    override fun buildFullRows(): MutableList<MutableList<CellValue>> {
        // Row 1 drops every second type except the last one, and row 3 takes FULL_ second types in
        // its first two cells. In row 4, cells 2 and 4 have an EMPTY first type, yet cell 2 still
        // carries COMPACT_4_2_SECONDARY. Cells 3 and 5 keep their first types but have no second
        // type.
        return mutableListOf(
            mutableListOf(
                CellValue(CellType.COMPACT_1_1, CellType.EMPTY),
                CellValue(CellType.COMPACT_1_2, CellType.EMPTY),
                CellValue(CellType.COMPACT_1_3, CellType.EMPTY),
                CellValue(CellType.COMPACT_1_4, CellType.EMPTY),
                CellValue(CellType.COMPACT_1_5, CellType.COMPACT_1_5_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.COMPACT_2_1, CellType.COMPACT_2_1_SECONDARY),
                CellValue(CellType.COMPACT_2_2, CellType.COMPACT_2_2_SECONDARY),
                CellValue(CellType.COMPACT_2_3, CellType.COMPACT_2_3_SECONDARY),
                CellValue(CellType.COMPACT_2_4, CellType.COMPACT_2_4_SECONDARY),
                CellValue(CellType.COMPACT_2_5, CellType.COMPACT_2_5_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.COMPACT_3_1, CellType.FULL_3_1_SECONDARY),
                CellValue(CellType.COMPACT_3_2, CellType.FULL_3_2_SECONDARY),
                CellValue(CellType.COMPACT_3_3, CellType.COMPACT_3_3_SECONDARY),
                CellValue(CellType.COMPACT_3_4, CellType.COMPACT_3_4_SECONDARY),
                CellValue(CellType.COMPACT_3_5, CellType.COMPACT_3_5_SECONDARY),
            ),
            mutableListOf(
                CellValue(CellType.COMPACT_4_1, CellType.COMPACT_4_1_SECONDARY),
                CellValue(CellType.EMPTY, CellType.COMPACT_4_2_SECONDARY),
                CellValue(CellType.COMPACT_4_3, CellType.EMPTY),
                CellValue(CellType.EMPTY, CellType.EMPTY),
                CellValue(CellType.COMPACT_4_5, CellType.EMPTY),
            ),
        )
    }
}
