package android.core

/**
 * The keypad layouts of the ADVANCED calculator; [EngineFactory.createEngine] makes the keypad view
 * of each: ADVANCED_ON a plain grid ([GridPanelView]), ADVANCED_OFF the standard keys with their
 * shifted labels ([CalcGridView]), COMPACT the small pad ([FormulaView2]), MINIMAL the user's own
 * layout, editable cell by cell ([ResultGridView]). The layout settings name them under other names.
 */
enum class CalcMode {
    ADVANCED_ON,
    ADVANCED_OFF,
    COMPACT,
    MINIMAL;

    companion object {
        // the promotion settings PromoDayChecker compares the configured promotion mode with
        @JvmField val PROMO_FREE_ONLY = PromoMode.FREE_ONLY
        @JvmField val PROMO_ALWAYS = PromoMode.ALWAYS
        @JvmField val EXTENDED = ADVANCED_ON
        @JvmField val STANDARD = ADVANCED_OFF
        @JvmField val LAYOUT_DEFAULT = ADVANCED_OFF
        @JvmField val SIMPLE = COMPACT
        @JvmField val BASIC = COMPACT
        @JvmField val CUSTOM = MINIMAL
        // the layout that may take the whole screen's width: the user's own one
        @JvmField val FULL = MINIMAL
        // the pocket layout, which has no angle-mode keys (BaseEditor puts the angle mode back to its default)
        @JvmField val k = COMPACT
    }
}
