/*
 * Returns LocaleSupport.defaultLocales as the StreamOptions on every getSettings call.
 */
package android.core

class SettingsHolder {

    fun getSettings(): StreamOptions {
        return LocaleSupport.defaultLocales
    }
}
