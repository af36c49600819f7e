/*
 * Creates a settings fragment and loads it with a decoded option string.
 */
package android.core

class AppStarter {
    fun start() {
        SettingsFragment().load(StreamOptions.decodeString(""))
    }
}
