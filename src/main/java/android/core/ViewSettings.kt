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
}
