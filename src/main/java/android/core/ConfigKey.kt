package android.core

/** Parameters the program reads from the remote configuration by name. */
enum class ConfigKey {
    AD_UNIT_ID
}
