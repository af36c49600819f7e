/*
 * Keeps one fixed list of renderer themes, filled once by the companion initializer. Callers look
 * up a theme by name or choose between two fixed pairs with a flag.
 */
package android.core

class ProviderRegistry {
    /**
     * Linear search that returns the first provider with an equal name, so the earlier entry wins
     * on duplicates. It returns null when nothing matches.
     */
    fun findProvider(name: String?): BaseRenderer? {
        for (provider in providers) {
            if (provider.name == name) {
                return provider
            }
        }
        return null
    }

    fun selectProvider(enabled: Boolean): BaseRenderer =
        if (enabled) primaryProvider else secondaryProvider

    fun selectAlternate(enabled: Boolean): BaseRenderer =
        if (enabled) alternateProvider else fallbackProvider

    val registeredProviders: List<BaseRenderer>
        get() = providers

    companion object {
        val instance: ProviderRegistry = ProviderRegistry()
        /**
         * These four are declared before the init block, so they are already constructed when
         * added below.
         */
        val primaryProvider: BaseRenderer = DarkDetailTheme()
        val secondaryProvider: BaseRenderer = LightDetailTheme()
        val alternateProvider: BaseRenderer = DarkWidgetTheme()
        val fallbackProvider: BaseRenderer = LightWidgetTheme()

        /**
         * Holds twelve entries after init, in insertion order. The last four are the same
         * instances the select methods return.
         */
        val providers: MutableList<BaseRenderer> = ArrayList<BaseRenderer>()

        init {
            providers.add(ClassicTheme())

            providers.add(GradientRoundDrawable())
            providers.add(ModernLightTheme())
            providers.add(ModernDarkTheme())

            providers.add(DefaultTheme())
            providers.add(CameraThemeStyle())
            providers.add(LuxferTheme())
            providers.add(AmoledTheme())

            providers.add(fallbackProvider)
            providers.add(alternateProvider)

            providers.add(secondaryProvider)
            providers.add(primaryProvider)
        }
    }
}
