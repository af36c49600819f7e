/*
 * Opens a new settings dialog fragment with the fixed argument "99".
 */
package android.core

class SettingsDialogCompanion {
    fun showDefaultSettings() {
        SettingsDialogFragment().open("99")
    }
}
