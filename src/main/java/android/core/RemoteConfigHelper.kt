package android.core

import java.util.Locale

/**
 * The program's configuration and licence as the screens ask for them. The configuration is
 * LocaleRegistry's (its remote parameters come from Firebase Remote Config, which is not served:
 * each keeps the local default); the licence is the install's activation (AppStatus): bought, on
 * trial, or lite once the trial is over.
 */
object RemoteConfigHelper {

    @get:JvmName("instanceValue")
    val instance: RemoteConfigHelper get() = this

    private val config: LocaleSupport get() = LocaleRegistry

    private val status: AppStatus get() = AppStatusProvider.get()

    fun getScope(): DeviceType = config.getScope()

    @get:JvmName("scopeValue")
    val scope: DeviceType get() = getScope()

    fun getPlatform(): DeviceType = getScope()

    fun getKind(): ExpandPolicy = config.getKind()

    @get:JvmName("kindValue")
    val kind: ExpandPolicy get() = getKind()

    fun getEmptyKey(): String? = config.getEmptyKey()

    @get:JvmName("emptyKeyValue")
    val emptyKey: String? get() = getEmptyKey()

    fun getStorageKey(): String? = config.getStorageKey()

    @get:JvmName("storageKeyValue")
    val storageKey: String? get() = getStorageKey()

    val suffix: String? get() = config.getSuffix()

    /** The program's web address, shown in the licence dialog. */
    fun getLink(): String? = config.getStorageKey()

    /** Why the licence is disabled: nothing disables it here. */
    fun getKeyDetails(): String? = null

    fun getLocaleTag(): String = Locale.getDefault().toLanguageTag()

    /** A remote switch; without a remote value it is off. */
    fun getBoolean(flag: FeatureFlag): Boolean = config.getBoolean(flag.name) ?: false

    /** A remote text parameter; null without a remote value, and the caller keeps its own. */
    fun fetchConfig(key: ConfigKey): String? = config.formatName(key.name)

    // The licence

    /** Bought: nothing to upgrade to. */
    fun isEnabled(): Boolean = status.isPurchased()

    @get:JvmName("isEnabledValue")
    val isEnabled: Boolean get() = isEnabled()

    fun isLicensed(): Boolean = status.isPurchased()

    /** The trial is over and nothing was bought. */
    fun isExpired(): Boolean = status.isLite()

    /** No licence check runs that could leave the licence unverified. */
    fun isUnverified(): Boolean = false

    fun isRestricted(): Boolean = false

    /** The full calculator's parts (locked themes, expression mode) are open: bought or on trial. */
    fun isUpgradeAvailable(): Boolean = !status.isLite()

    val isExpressionAvailable: Boolean get() = !status.isLite()

    fun isFeatureEnabled(): Boolean = !status.isLite()

    /** Promotions are shown unless the app was bought. */
    fun isFeatureOn(): Boolean = !status.isPromotionDisabled()

    /** The lite edition: the trial is over and nothing was bought. */
    val isFreeVersion: Boolean get() = status.isLite()

    val policy: DeviceType get() = getScope()

    // No remote setup is served: neither switch is on
    fun isSetupDone(): Boolean = false

    fun isSetupNeeded(): Boolean = false
}
