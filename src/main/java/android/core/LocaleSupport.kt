/*
 * Base for a build's edition and configuration: subclasses supply the feature list, label
 * formatting and configuration values, and this class answers edition, feature and licence
 * questions from them. state drives the edition checks, loadState is kept apart from it, and
 * licence answers come from AppStatusProvider rather than from state. The companion keeps one
 * shared Version that several accessors return.
 */
package android.core

import java.util.Locale

abstract class LocaleSupport {
    var state: Edition? = null

    /**
     * Compares by identity, so a flag counts only if that very object is in the subclass's array;
     * null entries never match.
     */
    fun containsAd(flag: FeatureFlag): Boolean {
        return getAdEntries().any { it === flag }
    }

    /**
     * Each check compares state by identity, so all are false while state is null; isKind holds
     * for PLUS, PRO and MAX but not BASIC.
     */
    val isKindA: Boolean
        get() = state === Edition.BASIC
    val isKindF: Boolean
        get() = state === Edition.MAX
    val isKindD: Boolean
        get() = state === Edition.PRO
    val isKindK: Boolean
        get() = state === Edition.PLUS
    val isKind: Boolean
        get() = state === Edition.PLUS || state === Edition.PRO || state === Edition.MAX

    abstract fun getAdEntries(): Array<FeatureFlag?>

    /**
     * Hands the key's name to the subclass's formatName.
     */
    fun localeName(key: LabelKey): String? {
        return formatName(key.name)
    }

    abstract fun formatName(name: String): String?

    // The configuration that LocaleRegistry gives (RemoteConfigHelper hands it on)
    abstract val isAssertionsOff: Boolean

    abstract fun getVersionCode(): Int

    abstract fun getScope(): DeviceType

    abstract fun getEmptyKey(): String?

    abstract fun getStorageKey(): String?

    abstract fun getSuffix(): String?

    abstract fun getTitle(): String?

    abstract fun getKind(): ExpandPolicy

    abstract fun refreshConfig(act: Any)

    abstract fun getBoolean(key: String): Boolean?

    @get:JvmName("scopeValue")
    val scope: DeviceType get() = getScope()

    /**
     * Like scope above, renamed on the JVM so the property getter doesn't clash with getKind.
     */
    @get:JvmName("kindValue")
    val kind: ExpandPolicy get() = getKind()

    @get:JvmName("instanceValue")
    val instance: LocaleSupport get() = this

    var loadState: LoadState? = null

    /**
     * Sets loadState, not the edition state.
     */
    fun setState(state: LoadState) {
        loadState = state
    }

    // The licence: bought, on trial or lite (AppStatus)
    fun isEnabled(): Boolean = AppStatusProvider.get().isPurchased()

    fun isStandalone(): Boolean = !AppStatusProvider.get().isLite()

    /** Whether this build carries the feature ([containsAd]); the editor asks it as TokenParser.support. */
    fun isEnabled(flag: FeatureFlag): Boolean = containsAd(flag)

    companion object {
        // One Version instance shared by settings, defaultLocales and currentVersion;
        // settingsHolder returns the companion itself.
        @JvmStatic
        val version: Version = Version(
            66,
            11,
            0
        )

        // The saved state's format version, as its readers and writers name it
        @JvmStatic
        val settingsHolder: Companion get() = this

        val settings: Version get() = version

        @JvmStatic
        val defaultLocales: Version get() = version

        @JvmStatic
        fun currentVersion(): Version = version
    }

    /**
     * Open so a subclass can supply its own list; dLocales has one entry and kLocales none.
     */
    open val locales: Array<Locale> = arrayOf<Locale>(
        Locale.GERMAN,
        Locale.ENGLISH,
        Locale(SeriesCalculator.decodeString("")),
        Locale.FRENCH,
        Locale.ITALIAN,
        Locale(""),
        Locale(NamedValue.decodeString("")),
        Locale(
            SeriesCalculator.decodeString(""),
            NamedValue.decodeString("")
        ),
        Locale(
            SeriesCalculator.decodeString(""),
            NamedValue.decodeString("")
        ),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(""),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(SeriesCalculator.decodeString("")),
        Locale.JAPANESE, Locale.CHINESE
    )

    val dLocales: Array<Locale> = arrayOf<Locale>(
        Locale("")
    )

    val kLocales: Array<Locale> = arrayOf<Locale>()
}
