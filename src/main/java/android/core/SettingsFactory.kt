/*
 * Builds a LocaleEntry whose title and note are strings looked up through AppContext from decoded
 * keys. The entry is visible, locked visible and editable. Its primary history is set to directed,
 * applied and recorded, with primary counts and sizes of 4 and 5 and secondary counts and sizes of
 * 5 and 6. The history then receives four sets of row lists, all built by one KeyboardLayout.
 */
package android.core

class SettingsFactory {

    fun createSettings(): LocaleEntry {
        val entry = LocaleEntry()
        val strings = AppContext.instance
        entry.title = strings.lookupString(SeriesCalculator.decodeString(""))
        entry.note = strings.lookupString(TextKeys.decodeXor(""))
        entry.setVisibleLocked(true)
        entry.setEntryVisible(true)
        entry.setEditable(true)
        // Every later step re-reads primaryHistory and throws if it is null.
        val history1: HistoryConfig = entry.primaryHistory!!
        history1.setDirected(true)
        val history2: HistoryConfig = entry.primaryHistory!!
        history2.setApplied(true)
        val history3: HistoryConfig = entry.primaryHistory!!
        history3.setRecorded(true)
        val history4: HistoryConfig = entry.primaryHistory!!
        history4.setCountPrimary(4)
        val history5: HistoryConfig = entry.primaryHistory!!
        history5.setSizePrimary(5)
        val history6: HistoryConfig = entry.primaryHistory!!
        history6.setCountSecondary(5)
        val history7: HistoryConfig = entry.primaryHistory!!
        history7.setSizeSecondary(6)
        // This single layout supplies the compact, full and both alternate row sets.
        val layout = KeyboardLayout()
        val history8: HistoryConfig = entry.primaryHistory!!
        history8.setPrimaryLists(layout.buildCompactRows())
        val history9: HistoryConfig = entry.primaryHistory!!
        history9.setSecondaryLists(layout.buildFullRows())
        val history10: HistoryConfig = entry.primaryHistory!!
        // Both alternate builders receive false.
        history10.setTertiaryLists(layout.buildRowsAlt(false))
        val history11: HistoryConfig = entry.primaryHistory!!
        history11.setTertiarySecondaryLists(layout.buildAltRows(false))
        return entry
    }
}
