/*
 * Singleton that gives LocaleSupport its fixed settings (version code, REMOTE scope, a one-entry
 * provider list, NONE expand policy) and answers remote parameter lookups. fetchConfig starts a
 * Firebase fetch-and-activate. On success it stores a snapshot of all remote values and reapplies
 * the config to the current activity. formatName and getBoolean read that snapshot, which stays
 * null until the first successful fetch.
 */
package android.core

import android.app.Activity
import cz.syredex.utils.RemoteConfigUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * Maintains remote parameter config
 */

object LocaleRegistry : LocaleSupport() {

    private val PROVIDERS = arrayOf<FeatureFlag?>(FeatureFlag.FIREBASE)

    private const val assertionsOff = false;

    override val isAssertionsOff: Boolean
        get() = assertionsOff

    init {
        this.setState(LoadState.IDLE);
    }

    override fun getVersionCode(): Int {
        return 263;
    }

    override fun getScope(): DeviceType {
        return DeviceType.REMOTE;
    }

    override fun getEmptyKey(): String {
        return "";
    }

    override fun getStorageKey(): String {
        return MathSymbols.getDecimalKey();
    }

    override fun getSuffix(): String {
        return MathSymbols.getHistoryKey();
    }

    override fun getTitle(): String {
        return MathSymbols.getLocaleKey();
    }

    override fun getAdEntries(): Array<FeatureFlag?> {
        return PROVIDERS;
    }

    override fun getKind(): ExpandPolicy {
        return ExpandPolicy.NONE;
    }

    // Remote Config

    private var remoteConfigValues: Map<String, FirebaseRemoteConfigValue>? = null

    /**
     * act must be an Activity or the cast throws, and the completion listener is tied to it.
     * Nothing happens when no remote config or task is returned.
     */
    fun fetchConfig(act: Any) {
        val remoteConfig = RemoteConfigUtils.getRemoteConfig();
        if (remoteConfig != null) {
            val cfgTask = remoteConfig.fetchAndActivate();
            if (cfgTask != null) {
                cfgTask.addOnCompleteListener(act as Activity, OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The snapshot is replaced only on success, so a failed fetch keeps the
                        // earlier values.
                        remoteConfigValues = remoteConfig.all

                        // Reapply config
                        val act = DensityScaler.instance.getCurrentActivity();
                        if (act != null) this.applyRemoteConfig(act);
                    }
                })
            }
        }
    }

    override fun refreshConfig(act: Any) {
        this.fetchConfig(act);
    }

    fun applyRemoteConfig(act: Any?) {
        RemoteConfigUtils.applyConfig(act as Activity);
    }

    /**
     * Gets remote parameter
     */
    override fun formatName(key: String ): String? {
        // Lookups are made against the snapshot, which is null before the first successful fetch.
        return RemoteConfigUtils.getString(key, this.remoteConfigValues);
    }

    /**
     * Gets remote boolean parameter
     */
    override fun getBoolean(key: String): Boolean? {
        return RemoteConfigUtils.getBoolean(key, this.remoteConfigValues);
    }
}
