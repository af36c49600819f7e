/*
 * Maps the keypad layout mode and the fallback switch to a menu panel provider. The second
 * overload reads the mode from the current settings.
 */
package android.core

object LayoutPanelFactory {

    /**
     * CUSTOM is checked first, so the fallback switch never affects it, and it needs non-null
     * args. With fallback on, only STANDARD and EXTENDED get panels. With fallback off, STANDARD,
     * EXTENDED and SIMPLE do. Any other mode, including null, goes to Preconditions.fail and
     * returns null.
     */
    fun createPanel(layoutMode: CalcMode?, args: String?, fallback: Boolean): BaseMenuProvider? {
        when (layoutMode) {
            CalcMode.CUSTOM -> return NamedBundle(args!!, fallback)
            else -> {}
        }
        // SIMPLE is in neither branch here, so with fallback on it reaches the failure case.
        if (fallback) {
            return when (layoutMode) {
                CalcMode.STANDARD -> BaseMenuProvider.forCompact()
                CalcMode.EXTENDED -> BaseMenuProvider.forWide()
                else -> {
                    Preconditions.fail("Chybný layout: " + layoutMode?.name)
                    null
                }
            }
        }
        when (layoutMode) {
            CalcMode.STANDARD -> return BaseMenuProvider.forTablet()
            CalcMode.EXTENDED -> return BaseMenuProvider.forDefault()
            CalcMode.SIMPLE -> return BaseMenuProvider.forPhone()
            else -> {}
        }
        Preconditions.fail(StringDecoder.decode(""))
        return null
    }

    /**
     * The panel of the settings' keypad layout for [ident] (ExpressionSimplifier asks by the
     * identifier and the palette qualifier; the qualifier does not choose the layout).
     */
    fun createPanel(ident: String?, displayMode: DisplayMode?, fallback: Boolean): BaseMenuProvider? =
        createPanel(AppSettings2.current.getInputMode(), ident, fallback)

    /**
     * The feature flag XORed with the inverted setting. For example, flag true and inverted true
     * give false, and flag false and inverted true give true.
     */
    fun isFallbackEnabled(): Boolean {
        var fallback: Boolean = FeatureFlags.INSTANCE.isEnabled()
        if (AppSettings2.INSTANCE.isInverted()) {
            fallback = if (fallback) false else true
        }
        return fallback
    }

}
