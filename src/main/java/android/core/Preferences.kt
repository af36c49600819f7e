package android.core

/** The display preferences as StateFactory names them: the layout flag the number formats take their defaults by (ViewSettings.isFallbackEnabled, as the other settings callers pass it). */
object Preferences {
    fun getDefaults(): Boolean = ViewSettings.isFallbackEnabled()
}
