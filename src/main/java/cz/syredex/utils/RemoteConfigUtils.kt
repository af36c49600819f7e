package cz.syredex.utils

import android.app.Activity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * Access to the remote configuration (Firebase Remote Config) for LocaleRegistry: a parameter
 * that the fetched values do not hold (or hold empty) has no remote value (null), and the caller
 * keeps its own default.
 */
object RemoteConfigUtils {

    @JvmStatic
    fun getRemoteConfig(): FirebaseRemoteConfig? = FirebaseRemoteConfig.getInstance()

    /** Shows the activity again with the newly fetched values, which its views read when drawn. */
    @JvmStatic
    fun applyConfig(activity: Activity) {
        activity.window?.decorView?.invalidate()
    }

    @JvmStatic
    fun getString(key: String, values: Map<String, FirebaseRemoteConfigValue>?): String? {
        val text = values?.get(key)?.asString()
        return if (text.isNullOrEmpty()) null else text
    }

    @JvmStatic
    fun getBoolean(key: String, values: Map<String, FirebaseRemoteConfigValue>?): Boolean? {
        val value = values?.get(key) ?: return null
        return if (value.asString().isEmpty()) null else value.asBoolean()
    }
}
