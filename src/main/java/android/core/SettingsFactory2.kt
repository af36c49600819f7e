/*
 * Assembles the default ScreenState as a visible, non-editable, unlocked DefaultScreenState whose
 * primary history gets fixed sizes and button rows. Each call builds new objects. Every history
 * setting assumes getPrimaryHistory() is non-null and throws otherwise.
 */
package android.core

import cz.syredex.utils.decodeString

/**
 * Factory class for creating the default screen state.
 */
class SettingsFactory2 {
    fun createSettings(): ScreenState {
        val defaultSettings = DefaultScreenState()

        val context: AppContext = AppContext
        defaultSettings.setTitle(context.format2(decodeString("")))
        defaultSettings.setNote(context.format2(CursorPointer.Companion.unscramble("")))
        defaultSettings.setVisible(true)
        defaultSettings.setEditable(false)
        defaultSettings.setLocked(false)

        defaultSettings.getPrimaryHistory()!!.setInverted(false)
        defaultSettings.getPrimaryHistory()!!.setValid(false)
        defaultSettings.getPrimaryHistory()!!.setActive(true)
        // Primary rows use count 5 and size 4, and secondary rows use count 3 and size 5.
        defaultSettings.getPrimaryHistory()!!.setPrimaryCount(5)
        defaultSettings.getPrimaryHistory()!!.setPrimarySize(4)
        defaultSettings.getPrimaryHistory()!!.setSecondaryCount(3)
        defaultSettings.getPrimaryHistory()!!.setSecondarySize(5)

        // build layout
        val layoutComposer: ButtonLayoutProvider = ButtonLayoutProvider()
        // Primary and alternate-primary lists come from a single ButtonLayoutProvider, while the
        // secondary and alternate-secondary lists start as new empty lists.
        defaultSettings.getPrimaryHistory()!!.setPrimaryLists(layoutComposer.buildPrimaryRows())
        defaultSettings.getPrimaryHistory()!!
            .setSecondaryLists(ArrayList<GroupLayout>())
        defaultSettings.getPrimaryHistory()!!
            .setAltPrimaryLists(layoutComposer.buildSecondaryRows())
        defaultSettings.getPrimaryHistory()!!
            .setAltSecondaryLists(ArrayList<GroupLayout>())

        return defaultSettings
    }
}
