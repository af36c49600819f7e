/*
 * Builds the menu layouts as ButtonRow grids, each a title, a column count and LayoutItem entries
 * that place a CellType at a column and a row. Small builders make single sections, and the
 * overridden entry points group them into flat or nested arrays. The chosen shape depends on two
 * inputs read at call time: the scope from RemoteConfigHelper.INSTANCE, compared with
 * DeviceType.DEFAULT, and isExtendedLayout() from the base class. Titles come from one of two text
 * helpers, RenderStyle.xorString or Cursor.unscrambleText.
 */
package android.core;

public final class SectionListProvider extends MenuLayoutProvider {
    /**
     * Final and set only by the constructor, which always stores true, so isPremium returns true
     * for every instance.
     */
    public final boolean enabled;
    public static final Defaults3 Companion = new Defaults3(null);

    /**
     * Reports the stored flag directly, with no check against scope or layout.
     */
    @Override
    public boolean isPremium() {
        return this.enabled;
    }

    /**
     * Builds one six-column, single-row section. z picks both the title helper and the set of cell
     * types. Unlike most builders here it passes true as the fourth ButtonRow argument.
     */
    public final ButtonRow buildSecondarySection(boolean z) {
        String title;
        LayoutItem[] layoutItemArr;
        if (z) {
            String xorString = RenderStyle.xorString((Object) "");
            LayoutItem[] layoutItemArr2 = new LayoutItem[6];
            layoutItemArr2[0] = new LayoutItem(0, 0, CellType.SECONDARY_ALT_COL0);
            layoutItemArr2[1] = new LayoutItem(1, 0, CellType.SECONDARY_ALT_COL1);
            layoutItemArr2[2] = new LayoutItem(2, 0, CellType.SECONDARY_ALT_COL2);
            layoutItemArr2[3] = new LayoutItem(3, 0, CellType.SECONDARY_ALT_COL3);
            layoutItemArr2[4] = new LayoutItem(4, 0, CellType.SECONDARY_ALT_COL4);
            // In the alternate variant the last column keeps its slot but has no cell type. The
            // other variant fills all six.
            layoutItemArr2[5] = new LayoutItem(5, 0, null);
            layoutItemArr = layoutItemArr2;
            title = xorString;
        } else {
            String unscrambleText = Cursor.unscrambleText("");
            LayoutItem[] layoutItemArr3 = new LayoutItem[6];
            layoutItemArr3[0] = new LayoutItem(0, 0, CellType.SECONDARY_COL0);
            layoutItemArr3[1] = new LayoutItem(1, 0, CellType.SECONDARY_COL1);
            layoutItemArr3[2] = new LayoutItem(2, 0, CellType.SECONDARY_COL2);
            layoutItemArr3[3] = new LayoutItem(3, 0, CellType.SECONDARY_COL3);
            layoutItemArr3[4] = new LayoutItem(4, 0, CellType.SECONDARY_COL4);
            layoutItemArr3[5] = new LayoutItem(5, 0, CellType.SECONDARY_COL5);
            layoutItemArr = layoutItemArr3;
            title = unscrambleText;
        }
        // Six matches columns 0 through 5 used by either array.
        return new ButtonRow(title, 6, false, true, layoutItemArr);
    }

    /**
     * Three-column, one-row section with every slot typed.
     */
    public final ButtonRow buildSettingsSection() {
        String unscrambleText = Cursor.unscrambleText("");
        LayoutItem[] layoutItemArr = new LayoutItem[3];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.SETTINGS_COL0);
        layoutItemArr[1] = new LayoutItem(1, 0, CellType.SETTINGS_COL1);
        layoutItemArr[2] = new LayoutItem(2, 0, CellType.SETTINGS_COL2);
        return new ButtonRow(unscrambleText, 3, false, false, layoutItemArr);
    }

    /**
     * Same shape as the settings section, but it takes its title from the other text helper.
     */
    public final ButtonRow buildAboutSection() {
        String xorString = RenderStyle.xorString((Object) "");
        LayoutItem[] layoutItemArr = new LayoutItem[3];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.ABOUT_COL0);
        layoutItemArr[1] = new LayoutItem(1, 0, CellType.ABOUT_COL1);
        layoutItemArr[2] = new LayoutItem(2, 0, CellType.ABOUT_COL2);
        return new ButtonRow(xorString, 3, false, false, layoutItemArr);
    }

    /**
     * Only column 0 is typed. Columns 1 and 2 stay as null-typed slots, so the row keeps its
     * three-column width.
     */
    public final ButtonRow buildFeedbackSection() {
        String unscrambleText = Cursor.unscrambleText("");
        LayoutItem[] layoutItemArr = new LayoutItem[3];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.FEEDBACK_COL0);
        layoutItemArr[1] = new LayoutItem(1, 0, null);
        layoutItemArr[2] = new LayoutItem(2, 0, null);
        return new ButtonRow(unscrambleText, 3, false, false, layoutItemArr);
    }

    /**
     * Same shape as the feedback section: one typed cell followed by two null slots.
     */
    public final ButtonRow buildSyncSection() {
        String unscrambleText = Cursor.unscrambleText("");
        LayoutItem[] layoutItemArr = new LayoutItem[3];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.SYNC_COL0);
        layoutItemArr[1] = new LayoutItem(1, 0, null);
        layoutItemArr[2] = new LayoutItem(2, 0, null);
        return new ButtonRow(unscrambleText, 3, false, false, layoutItemArr);
    }

    /**
     * Columns 0 and 1 are typed and column 2 is left null.
     */
    public final ButtonRow buildHelpSection() {
        String xorString = RenderStyle.xorString((Object) "");
        LayoutItem[] layoutItemArr = new LayoutItem[3];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.HELP_COL0);
        layoutItemArr[1] = new LayoutItem(1, 0, CellType.HELP_COL1);
        layoutItemArr[2] = new LayoutItem(2, 0, null);
        return new ButtonRow(xorString, 3, false, false, layoutItemArr);
    }

    /**
     * Three fully typed columns. Both menu builders reuse it in their second group.
     */
    public final ButtonRow createGroupSection() {
        String xorString = RenderStyle.xorString((Object) "");
        LayoutItem[] layoutItemArr = new LayoutItem[3];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.GROUP_COL0);
        layoutItemArr[1] = new LayoutItem(1, 0, CellType.GROUP_COL1);
        layoutItemArr[2] = new LayoutItem(2, 0, CellType.GROUP_COL2);
        return new ButtonRow(xorString, 3, false, false, layoutItemArr);
    }

    /**
     * Extended layout gives six columns and two rows. z adds a type at row 0 column 3, and z2 adds
     * types at column 5 in both rows and also switches the title helper. Example: z=false,
     * z2=false gives row 0 with only column 0 typed, and row 1 with columns 0 to 3 typed and 4 and
     * 5 null. The compact branch ignores both flags.
     */
    public final ButtonRow createDualSection(boolean z, boolean z2) {
        if (isExtendedLayout()) {
            // z2 true takes the Cursor title and false takes the RenderStyle title, so the two
            // menu builders, which pass false and true, get different titles.
            String unscrambleText = z2 ? Cursor.unscrambleText("") : RenderStyle.xorString((Object) "");
            LayoutItem[] layoutItemArr = new LayoutItem[9];
            layoutItemArr[0] = new LayoutItem(0, 0, CellType.DUAL_ROW0_COL0);
            layoutItemArr[1] = new LayoutItem(3, 0, z ? CellType.DUAL_ROW0_COL3 : null);
            layoutItemArr[2] = new LayoutItem(5, 0, z2 ? CellType.DUAL_ROW0_COL5 : null);
            layoutItemArr[3] = new LayoutItem(0, 1, CellType.DUAL_ROW1_COL0);
            layoutItemArr[4] = new LayoutItem(1, 1, CellType.DUAL_ROW1_COL1);
            layoutItemArr[5] = new LayoutItem(2, 1, CellType.DUAL_ROW1_COL2);
            layoutItemArr[6] = new LayoutItem(3, 1, CellType.DUAL_ROW1_COL3);
            // Row 1 column 4 is never typed in any flag combination.
            layoutItemArr[7] = new LayoutItem(4, 1, null);
            layoutItemArr[8] = new LayoutItem(5, 1, z2 ? CellType.DUAL_ROW1_COL5 : null);
            return new ButtonRow(unscrambleText, 6, false, false, layoutItemArr);
        }
        // Compact form: a single row with columns 0, 1 and 3 typed and 2, 4 and 5 null. It reuses
        // the DUAL_ROW0_COL0 and DUAL_ROW1_COL3 types at new positions.
        String unscrambleText2 = Cursor.unscrambleText("");
        LayoutItem[] layoutItemArr2 = new LayoutItem[6];
        layoutItemArr2[0] = new LayoutItem(0, 0, CellType.DUAL_COMPACT_COL0);
        layoutItemArr2[1] = new LayoutItem(1, 0, CellType.DUAL_ROW0_COL0);
        layoutItemArr2[2] = new LayoutItem(2, 0, null);
        layoutItemArr2[3] = new LayoutItem(3, 0, CellType.DUAL_ROW1_COL3);
        layoutItemArr2[4] = new LayoutItem(4, 0, null);
        layoutItemArr2[5] = new LayoutItem(5, 0, null);
        return new ButtonRow(unscrambleText2, 6, false, false, layoutItemArr2);
    }

    /**
     * Four-column row in which only column 0 depends on z. The full menus pass true to show it,
     * and the limited menus pass false to leave it null.
     */
    public final ButtonRow createToggleSection(boolean z) {
        String xorString = RenderStyle.xorString((Object) "");
        LayoutItem[] layoutItemArr = new LayoutItem[4];
        layoutItemArr[0] = new LayoutItem(0, 0, z ? CellType.TOGGLE_COL0 : null);
        layoutItemArr[1] = new LayoutItem(1, 0, CellType.TOGGLE_COL1);
        layoutItemArr[2] = new LayoutItem(2, 0, CellType.TOGGLE_COL2);
        layoutItemArr[3] = new LayoutItem(3, 0, CellType.TOGGLE_COL3);
        return new ButtonRow(xorString, 4, false, false, layoutItemArr);
    }

    /**
     * In the default scope only the primary section is returned. Otherwise a six-column row with a
     * literal empty title is added, built with the five-argument LayoutItem form. Its spans of 4,
     * 1 and 1 start at columns 0, 4 and 5 and add up to the six declared columns. Only the last
     * entry has a type.
     */
    @Override
    public ButtonRow[] buildCompactSections() {
        if (DeviceType.DEFAULT == RemoteConfigHelper.INSTANCE.getScope()) {
            return new ButtonRow[]{buildPrimarySection(true)};
        }
        return new ButtonRow[]{buildPrimarySection(true), new ButtonRow("", 6, false, true, new LayoutItem[]{new LayoutItem(0, 0, 4, 1.0f, null), new LayoutItem(4, 0, 1, 0.5f, null), new LayoutItem(5, 0, 1, 1.5f, CellType.DUAL_ROW1_COL3)})};
    }

    /**
     * Both scopes return three rows: the primary section, a three-column row of null slots, and a
     * six-column action row. Scope decides the placement of DEVICE_ACTION, column 3 in the default
     * scope and column 1 otherwise. The extended layout decides the title helper and whether
     * column 5 gets FEEDBACK_COL0.
     */
    @Override
    public ButtonRow[] buildDeviceSections() {
        // Read once so that the title and column 5 in the chosen branch agree.
        boolean extended = isExtendedLayout();
        if (DeviceType.DEFAULT == RemoteConfigHelper.INSTANCE.getScope()) {
            ButtonRow[] buttonRowArr = new ButtonRow[3];
            buttonRowArr[0] = buildPrimarySection(true);
            buttonRowArr[1] = new ButtonRow(null, 3, false, true, new LayoutItem[]{new LayoutItem(0, 0, null), new LayoutItem(1, 0, null), new LayoutItem(2, 0, null)});
            String xorString = extended ? RenderStyle.xorString((Object) "") : Cursor.unscrambleText("");
            // The default-scope row lists columns 3, 4 and 5 only, leaving 0 to 2 without entries.
            // Column 4 is a null slot.
            LayoutItem[] layoutItemArr = {new LayoutItem(3, 0, CellType.DEVICE_ACTION), new LayoutItem(4, 0, null), new LayoutItem(5, 0, extended ? CellType.FEEDBACK_COL0 : null)};
            buttonRowArr[2] = new ButtonRow(xorString, 6, false, true, layoutItemArr);
            return buttonRowArr;
        }
        ButtonRow[] buttonRowArr2 = new ButtonRow[3];
        buttonRowArr2[0] = buildPrimarySection(true);
        buttonRowArr2[1] = new ButtonRow(null, 3, false, true, new LayoutItem[]{new LayoutItem(0, 0, null), new LayoutItem(1, 0, null), new LayoutItem(2, 0, null)});
        String xorString2 = extended ? RenderStyle.xorString((Object) "") : Cursor.unscrambleText("");
        // This branch lists just two entries, columns 1 and 5.
        LayoutItem[] layoutItemArr2 = {new LayoutItem(1, 0, CellType.DEVICE_ACTION), new LayoutItem(5, 0, extended ? CellType.FEEDBACK_COL0 : null)};
        buttonRowArr2[2] = new ButtonRow(xorString2, 6, false, true, layoutItemArr2);
        return buttonRowArr2;
    }

    /**
     * Returns three groups of rows. The first holds a four-column two-row block, a two-column grid
     * and the toggle row with column 0 null. The second holds a three-column block, a side block,
     * the group section and the settings section. The third holds the dual, secondary and debug
     * sections. z affects only createDualSection, which always gets z2=false here.
     */
    @Override
    public ButtonRow[][] buildLimitedMenus(boolean z) {
        String xorString = RenderStyle.xorString((Object) "");
        // Entries are listed column by column, (0,0), (0,1), (1,0) and so on, and column 3 has
        // only row 0. That makes seven items rather than eight.
        LayoutItem[] layoutItemArr = new LayoutItem[7];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.LIMITED_ROW0_COL0);
        layoutItemArr[1] = new LayoutItem(0, 1, CellType.LIMITED_ROW1_COL0);
        layoutItemArr[2] = new LayoutItem(1, 0, CellType.LIMITED_ROW0_COL1);
        layoutItemArr[3] = new LayoutItem(1, 1, CellType.LIMITED_ROW1_COL1);
        layoutItemArr[4] = new LayoutItem(2, 0, CellType.LIMITED_ROW0_COL2);
        layoutItemArr[5] = new LayoutItem(2, 1, CellType.LIMITED_ROW1_COL2);
        layoutItemArr[6] = new LayoutItem(3, 0, CellType.LIMITED_ROW0_COL3);
        ButtonRow buttonRow = new ButtonRow(xorString, 4, false, false, layoutItemArr);
        // The row declares four columns but its items use only columns 0 and 1 over rows 0 to 2.
        ButtonRow buttonRow2 = new ButtonRow(Cursor.unscrambleText(""), 4, false, false, new LayoutItem[]{new LayoutItem(0, 0, CellType.GRID_ROW0_COL0), new LayoutItem(1, 0, CellType.GRID_ROW0_COL1), new LayoutItem(0, 1, CellType.GRID_ROW1_COL0), new LayoutItem(1, 1, CellType.GRID_ROW1_COL1), new LayoutItem(0, 2, CellType.GRID_ROW2_COL0), new LayoutItem(1, 2, CellType.GRID_ROW2_COL1)});
        ButtonRow[] buttonRowArr = {buttonRow, buttonRow2, createToggleSection(false)};
        String xorString2 = RenderStyle.xorString((Object) "");
        LayoutItem[] layoutItemArr2 = new LayoutItem[6];
        layoutItemArr2[0] = new LayoutItem(0, 0, CellType.EXTRA_ROW0_COL0);
        layoutItemArr2[1] = new LayoutItem(0, 1, CellType.EXTRA_ROW1_COL0);
        layoutItemArr2[2] = new LayoutItem(1, 0, CellType.EXTRA_ROW0_COL1);
        layoutItemArr2[3] = new LayoutItem(1, 1, CellType.EXTRA_ROW1_COL1);
        layoutItemArr2[4] = new LayoutItem(2, 0, CellType.EXTRA_ROW0_COL2);
        layoutItemArr2[5] = new LayoutItem(2, 1, CellType.EXTRA_ROW1_COL2);
        ButtonRow[] buttonRowArr2 = {new ButtonRow(xorString2, 3, false, false, layoutItemArr2), new ButtonRow(Cursor.unscrambleText(""), 3, false, false, new LayoutItem[]{new LayoutItem(0, 0, CellType.SIDE_ROW0_COL0), new LayoutItem(0, 1, CellType.SIDE_ROW1_COL0), new LayoutItem(1, 0, CellType.SIDE_ROW0_COL1), new LayoutItem(1, 1, CellType.SIDE_ROW1_COL1)}), createGroupSection(), buildSettingsSection()};
        // Passes false to the dual and secondary builders, so both take their non-alternate title
        // and cell choices.
        return new ButtonRow[][]{buttonRowArr, buttonRowArr2, new ButtonRow[]{createDualSection(z, false), buildSecondarySection(false), buildDebugSection()}};
    }

    /**
     * Five columns by four rows. Rows 0 to 2 are the same in both branches, and only row 3 changes
     * with the extended layout. It is the only section built here with true for both boolean
     * ButtonRow arguments.
     */
    public final ButtonRow buildDebugSection() {
        if (isExtendedLayout()) {
            // Extended: 20 items. The row 3 column 3 and column 4 cells use the five-argument form
            // with span 1 and weight 1.0.
            ButtonRow buttonRow = new ButtonRow(null, 5, true, true, new LayoutItem[]{new LayoutItem(0, 0, CellType.DEBUG_ROW0_COL0), new LayoutItem(1, 0, CellType.DEBUG_ROW0_COL1), new LayoutItem(2, 0, CellType.DEBUG_ROW0_COL2), new LayoutItem(3, 0, CellType.DEBUG_ROW0_COL3), new LayoutItem(4, 0, CellType.DEBUG_ROW0_COL4), new LayoutItem(0, 1, CellType.DEBUG_ROW1_COL0), new LayoutItem(1, 1, CellType.DEBUG_ROW1_COL1), new LayoutItem(2, 1, CellType.DEBUG_ROW1_COL2), new LayoutItem(3, 1, CellType.DEBUG_ROW1_COL3), new LayoutItem(4, 1, CellType.DEBUG_ROW1_COL4), new LayoutItem(0, 2, CellType.DEBUG_ROW2_COL0), new LayoutItem(1, 2, CellType.DEBUG_ROW2_COL1), new LayoutItem(2, 2, CellType.DEBUG_ROW2_COL2), new LayoutItem(3, 2, CellType.DEBUG_ROW2_COL3), new LayoutItem(4, 2, CellType.DEBUG_ROW2_COL4), new LayoutItem(0, 3, CellType.DEBUG_ROW3_COL0), new LayoutItem(1, 3, CellType.DEBUG_ROW3_COL1), new LayoutItem(2, 3, CellType.DEBUG_ROW3_COL2), new LayoutItem(3, 3, 1, 1.0f, CellType.DEBUG_ROW3_COL3), new LayoutItem(4, 3, 1, 1.0f, CellType.DEBUG_ROW3_COL4)});
            return buttonRow;
        }
        // Without the extended layout the last cell spans two columns.
        ButtonRow buttonRow2 = new ButtonRow(null, 5, true, true, new LayoutItem[]{new LayoutItem(0, 0, CellType.DEBUG_ROW0_COL0), new LayoutItem(1, 0, CellType.DEBUG_ROW0_COL1), new LayoutItem(2, 0, CellType.DEBUG_ROW0_COL2), new LayoutItem(3, 0, CellType.DEBUG_ROW0_COL3), new LayoutItem(4, 0, CellType.DEBUG_ROW0_COL4), new LayoutItem(0, 1, CellType.DEBUG_ROW1_COL0), new LayoutItem(1, 1, CellType.DEBUG_ROW1_COL1), new LayoutItem(2, 1, CellType.DEBUG_ROW1_COL2), new LayoutItem(3, 1, CellType.DEBUG_ROW1_COL3), new LayoutItem(4, 1, CellType.DEBUG_ROW1_COL4), new LayoutItem(0, 2, CellType.DEBUG_ROW2_COL0), new LayoutItem(1, 2, CellType.DEBUG_ROW2_COL1), new LayoutItem(2, 2, CellType.DEBUG_ROW2_COL2), new LayoutItem(3, 2, CellType.DEBUG_ROW2_COL3), new LayoutItem(4, 2, CellType.DEBUG_ROW2_COL4), new LayoutItem(0, 3, CellType.DEBUG_ROW3_COL0), new LayoutItem(1, 3, CellType.DEBUG_ROW3_COL1), new LayoutItem(2, 3, CellType.DEBUG_ROW3_COL2), new LayoutItem(3, 3, 2, 1.0f, CellType.DEBUG_ROW3_COL4)});
        return buttonRow2;
    }

    /**
     * Same three-group shape as the limited menus, with richer content. The first group is a full
     * four-column two-row block, a four-by-three grid, the toggle with column 0 shown, and the
     * legal section. The second group has six rows. The third calls createDualSection and
     * buildSecondarySection with true.
     */
    @Override
    public ButtonRow[][] buildFullMenus(boolean z) {
        // True only outside the default scope and with the extended layout. Example: in the
        // default scope it stays false whatever the layout, and the feedback section is used.
        boolean z2 = DeviceType.DEFAULT != RemoteConfigHelper.INSTANCE.getScope() && isExtendedLayout();
        String xorString = RenderStyle.xorString((Object) "");
        LayoutItem[] layoutItemArr = new LayoutItem[8];
        layoutItemArr[0] = new LayoutItem(0, 0, CellType.FULL_ROW0_COL0);
        layoutItemArr[1] = new LayoutItem(1, 0, CellType.FULL_ROW0_COL1);
        layoutItemArr[2] = new LayoutItem(2, 0, CellType.FULL_ROW0_COL2);
        layoutItemArr[3] = new LayoutItem(3, 0, CellType.FULL_ROW0_COL3);
        layoutItemArr[4] = new LayoutItem(0, 1, CellType.FULL_ROW1_COL0);
        layoutItemArr[5] = new LayoutItem(1, 1, CellType.FULL_ROW1_COL1);
        layoutItemArr[6] = new LayoutItem(2, 1, CellType.FULL_ROW1_COL2);
        layoutItemArr[7] = new LayoutItem(3, 1, CellType.FULL_ROW1_COL3);
        ButtonRow buttonRow = new ButtonRow(xorString, 4, false, false, layoutItemArr);
        // The three-by-three block for columns 0 to 2 is listed row by row, and the column 3
        // entries for rows 0 to 2 are appended after it.
        ButtonRow buttonRow2 = new ButtonRow(Cursor.unscrambleText(""), 4, false, false, new LayoutItem[]{new LayoutItem(0, 0, CellType.GRID_ROW0_COL0), new LayoutItem(1, 0, CellType.GRID_ROW0_COL1), new LayoutItem(2, 0, CellType.GRID_ROW0_COL2), new LayoutItem(0, 1, CellType.GRID_ROW1_COL0), new LayoutItem(1, 1, CellType.GRID_ROW1_COL1), new LayoutItem(2, 1, CellType.GRID_ROW1_COL2), new LayoutItem(0, 2, CellType.GRID_ROW2_COL0), new LayoutItem(1, 2, CellType.GRID_ROW2_COL1), new LayoutItem(2, 2, CellType.GRID_ROW2_COL2), new LayoutItem(3, 0, CellType.GRID_ROW0_COL3), new LayoutItem(3, 1, CellType.GRID_ROW1_COL3), new LayoutItem(3, 2, CellType.GRID_ROW2_COL3)});
        // z2 chooses between the about section and the feedback section for the fifth slot of the
        // second group.
        return new ButtonRow[][]{new ButtonRow[]{buttonRow, buttonRow2, createToggleSection(true), buildLegalSection()}, new ButtonRow[]{buildSyncSection(), buildPrivacySection(), createGroupSection(), buildHelpSection(), z2 ? buildAboutSection() : buildFeedbackSection(), buildSettingsSection()}, new ButtonRow[]{createDualSection(z, true), buildSecondarySection(true), buildDebugSection()}};
    }

    /**
     * The only place the final enabled flag is assigned.
     */
    public SectionListProvider() {
        this.enabled = true;
    }
}
