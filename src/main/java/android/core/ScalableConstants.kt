package android.core

/** The stored choice of the graph pages' two views (the toggles' setting in [AppSettings2]). */
object ScalableConstants {
    /** Whether the alternate view shows first: the last toggle pressed chose it. */
    fun isAlternateDefault(): Boolean = AppSettings2.instance.isDarkMode
}
