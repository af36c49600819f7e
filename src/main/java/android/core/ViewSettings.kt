package android.core

abstract class ViewSettings {

    private var mode: CalcMode2? = null

    abstract val settings: CalcMode

    abstract val isSnapEnabled: Boolean

    abstract fun getMatchingSet(operatorOtherPi: Boolean, operatorOtherE: Boolean): Set<KeyCode>?

    abstract val isFlagSet: Boolean

    abstract val isAvailable: Boolean

    val isThirdMode: Boolean
        get() = getMode() === CalcMode2.THIRD

    val isSecondMode: Boolean
        get() = getMode() === CalcMode2.SECOND

    val isFirstMode: Boolean
        get() = getMode() === CalcMode2.FIRST

    // The mode checks under the names the layouts use
    fun isExtended(): Boolean = isThirdMode
    fun isWideLayout(): Boolean = isThirdMode
    fun isDebugMode(): Boolean = isThirdMode
    fun isDarkTheme(): Boolean = isSecondMode
    fun isTablet(): Boolean = isSecondMode
    fun isENG(): Boolean = isFirstMode
    fun isCompactScreen(): Boolean = isFirstMode
    fun isConnected(): Boolean = isFirstMode

    abstract fun setEnabled(e: Boolean): Boolean

    abstract fun isEnabled(): Boolean

    abstract val isActive: Boolean

    abstract val isReady: Boolean

    abstract val isLocked: Boolean

    fun hasAnyMatch(operatorOtherPi: Boolean, operatorOtherE: Boolean): Boolean {
        val set = getMatchingSet(operatorOtherPi, operatorOtherE) ?: return false
        for (key in set) {
            if (Operator.KEY_GROUP.getMembers().contains(key.getCode())) {
                return true
            }
        }
        return false
    }

    // The members above as the editors, views and screens call them.
    /** The keypad layout this provider stands for; [EngineFactory.createEngine] makes its view by it. */
    fun getCalcMode(): CalcMode = settings

    /** The palette qualifier the keypad view draws with ([BaseCalcView.renderContext]). */
    open fun getDisplayMode(): DisplayMode = DisplayMode.DEFAULT

    /** The keys this layout holds (the main menu leaves them out). */
    fun getHiddenKeys(landscape: Boolean, reversed: Boolean): Set<KeyCode>? = getMatchingSet(landscape, reversed)

    fun isVisible(landscape: Boolean): Boolean = setEnabled(landscape)

    fun isActiveFor(landscape: Boolean, reversed: Boolean): Boolean = hasAnyMatch(landscape, reversed)

    /** The digits a constant's value is shown with (Formatter2): the settings' decimal precision. */
    fun getPrecision(): Int = AppSettings2.current.getDecimalPrecision()

    fun isCompactMode(): Boolean = isSnapEnabled

    fun isOpen(): Boolean = isFlagSet

    fun allowsTextEntry(): Boolean = isAvailable

    fun getDigitsValue(): Boolean = isActive

    fun getDecimalValue(): Boolean = isReady

    fun formatOptions(): Boolean = isReady

    /** Whether numbers are formatted to the precision (ExpressionSimplifier's name for [formatOptions]). */
    fun getFormat(): Boolean = formatOptions()

    val isDefaultExpandPolicy: Boolean
        get() = ExpandPolicy.DEFAULT === RemoteConfigHelper.getKind()

    fun setMode(mode: CalcMode2?) {
        this.mode = mode
    }

    // Falls back to the editor's mode without storing it
    fun getMode(): CalcMode2 {
        return mode ?: BaseEditor.getMode()!!.filter!!
    }

    companion object {
        // The keypad layout factory (LayoutPanelFactory) as the editors and screens reach it through this class.
        @JvmStatic
        val factory: LayoutPanelFactory
            get() = LayoutPanelFactory

        @JvmStatic
        val panelFactory: LayoutPanelFactory
            get() = LayoutPanelFactory

        @JvmStatic
        fun createPanel(layoutMode: CalcMode?, args: String?, fallback: Boolean): ViewSettings? =
            LayoutPanelFactory.createPanel(layoutMode, args, fallback)

        @JvmStatic
        fun resolve(layoutMode: CalcMode?, args: String?, fallback: Boolean): ViewSettings? = createPanel(layoutMode, args, fallback)

        @JvmStatic
        fun get(layoutMode: CalcMode?, args: String?, fallback: Boolean): ViewSettings? = createPanel(layoutMode, args, fallback)

        @JvmStatic
        fun create(layoutMode: CalcMode?, args: String?, fallback: Boolean): ViewSettings? = createPanel(layoutMode, args, fallback)

        @JvmStatic
        fun isFallbackEnabled(): Boolean = LayoutPanelFactory.isFallbackEnabled()

        // The orientation flag (isFallbackEnabled: which of a layout's two forms shows) under the callers' names
        fun isEnabled(): Boolean = isFallbackEnabled()

        @JvmName("instanceFlag")
        fun getInstance(): Boolean = isFallbackEnabled()

        @JvmStatic
        val companion: Companion
            get() = this

        /** Whether the full version is bought (the promo days ask it). */
        val isPremium: Boolean
            get() = AppSettings2.isPremium()

        @JvmStatic
        val defaults = Orientation()
        @JvmStatic
        val current: Orientation get() = defaults
        @JvmStatic
        val instance: Orientation get() = defaults
        @JvmField
        val DEFAULT = defaults

        @JvmName("defaultsOf")
        fun getDefaults(): Orientation = defaults

        // The shared layouts by the keypad layout they stand for (see LayoutPanelFactory.createPanel)
        @JvmStatic
        fun forTablet(): ViewSettings = sharedKeyboardLayout
        @JvmStatic
        fun forCompact(): ViewSettings = sharedColorPalette
        @JvmStatic
        fun forDefault(): ViewSettings = sharedMenuLayoutProvider
        @JvmStatic
        fun forWide(): ViewSettings = sharedSectionListProvider
        @JvmStatic
        fun forPhone(): ViewSettings = sharedButtonLayoutProvider

        @JvmStatic
        val sharedButtonLayoutProvider = ButtonLayoutProvider()
        @JvmStatic
        val sharedKeyboardLayout = KeyboardLayout()
        @JvmStatic
        val sharedMenuLayoutProvider = MenuLayoutProvider()
        @JvmStatic
        val sharedColorPalette = ColorPalette2()
        @JvmStatic
        val sharedSectionListProvider = SectionListProvider()
    }

    /** The orientation flag ([isFallbackEnabled]) as the views and screens read it. */
    class Orientation {
        val isLandscape: Boolean
            @JvmName("landscape") get() = isFallbackEnabled()

        fun isLandscape(): Boolean = isFallbackEnabled()

        fun isVertical(): Boolean = isFallbackEnabled()

        fun isDefaultMode(): Boolean = isFallbackEnabled()

        fun getSettings(): Boolean = isFallbackEnabled()
    }
}

/**
 * The operators of a key group. KEY_GROUP is the number-base keys: the editor leaves a non-decimal base when the
 * layout shows none of them ([ViewSettings.hasAnyMatch], BaseEditor's refresh).
 */
private fun Operator.getMembers(): Set<Operator> =
    if (this == Operator.KEY_GROUP) numberBaseKeys else java.util.EnumSet.of(this)

private val numberBaseKeys: Set<Operator> = java.util.EnumSet.of(
    Operator.NBASE_FIRST, Operator.NBASE_SECOND, Operator.NEXT_BASE, Operator.BASE_CONVERT,
    Operator.BASE_BINARY, Operator.BASE_OCTAL, Operator.BASE_HEX
)

/** The operator a key fires. */
private fun CellType.getCode(): Operator = operator
