package android.core

/** The features this build carries, as BaseEditor asks them (TokenParser.support.isEnabled(Feature.X)): [LocaleRegistry]. */
object TokenParser {
    @JvmStatic
    val support: LocaleSupport
        get() = LocaleRegistry
}
