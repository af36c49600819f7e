package android.core

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The distribution's platform services as the ADVANCED calculator reaches them: its feature switch
 * (the BASIC part's [lornerix.FeatureFlags]), opening an address outside the app, the fatal error
 * dialog and the store the app was installed from.
 */
class FeatureFlags {

    /** Whether the distribution's feature is on (the keypad layouts take their second form by it). */
    fun isEnabled(): Boolean = lornerix.FeatureFlags.isFeatureEnabled()

    /** Opens [url] in an app the user picks, under [title]. */
    fun openExternal(context: Context, title: String?, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(Intent.createChooser(intent, title))
    }

    /** Shows [details] under [title] in a dialog the user closes. */
    fun showDialog(context: Context, title: String?, details: String?) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(details)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** The package of the store that installed the app ("" when installed otherwise). */
    @Suppress("DEPRECATION")
    fun downloadSource(): String {
        val context = lornerix.AppHolder.getContext()
        return context.packageManager.getInstallerPackageName(context.packageName) ?: ""
    }

    companion object {
        @JvmField
        val INSTANCE = FeatureFlags()

        val instance: FeatureFlags
            get() = INSTANCE

        val source: FeatureFlags
            get() = INSTANCE

        @JvmStatic
        @JvmName("get")
        fun getInstance(): FeatureFlags = INSTANCE
    }
}
