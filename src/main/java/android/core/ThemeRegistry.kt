package android.core

/** The ADVANCED calculator's themes as ThemeActivity lists them: every theme [ProviderRegistry] holds. */
object ThemeRegistry {
    @JvmStatic
    fun getAllThemes(): List<BaseRenderer> = ProviderRegistry.instance.registeredProviders
}
