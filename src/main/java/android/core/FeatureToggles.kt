/*
 * Sends usage events to Firebase Analytics through the analytics object held by the calculator
 * activity. Almost every logging method follows the same path. It asks ScreenUtils.instance for
 * the current CalculatorActivity and builds a Bundle of string parameters. It then casts
 * activity.firebaseAnalytics to FirebaseAnalytics and calls logEvent. Event names and parameter
 * keys pass through decrypt or unscramble first, and both return their argument as it stands.
 * enableAnalytics creates and configures the Firebase instance. setUserProperty2 is the one method
 * that receives the activity directly rather than looking it up.
 */
package android.core

import android.content.Context
import android.os.Bundle

import cz.syredex.CalculatorActivity

import com.google.firebase.analytics.FirebaseAnalytics

object FeatureToggles {

    @JvmField val EVENT_NAME_A = unscramble("")
    @JvmField val EVENT_NAME_B = decrypt("")
    @JvmField val EVENT_NAME_C = unscramble("")
    @JvmField val EVENT_NAME_D = decrypt("")
    @JvmField val EVENT_NAME_E = unscramble("")
    @JvmField val EVENT_NAME_F = decrypt("")
    @JvmField val EVENT_NAME_G = unscramble("")
    @JvmField val EVENT_NAME_H = decrypt("")
    @JvmField val EVENT_NAME_I = unscramble("")
    @JvmField val EVENT_NAME_J = decrypt("")
    @JvmField val EVENT_NAME_K = unscramble("")
    @JvmField val EVENT_NAME_L = decrypt("")
    @JvmField val EVENT_NAME_M = unscramble("")
    @JvmField val EVENT_NAME_N = decrypt("")
    @JvmField val EVENT_NAME_O = unscramble("")
    @JvmField val EVENT_NAME_P = decrypt("")
    @JvmField val EVENT_NAME_Q = unscramble("")
    const val EVENT_NAME_R = ""
    @JvmField val EVENT_NAME_S = decrypt("")
    @JvmField val EVENT_NAME_T = unscramble("")
    @JvmField val EVENT_NAME_U = decrypt("")
    @JvmField val EVENT_NAME_V = unscramble("")
    @JvmField val EVENT_NAME_W = decrypt("")
    @JvmField val EVENT_NAME_X = unscramble("")
    @JvmField val EVENT_NAME_Y = decrypt("")

    // the object's two string decoders are lost: each hands its input back
    private fun decrypt(text: String): String = text

    private fun unscramble(text: String): String = text

    fun onAttach(context: Context?) {
    }

    fun logFlagEvent(name: String, enabled: Boolean) {
        // With no activity available the event is dropped on the spot: nothing is queued or
        // retried.
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle().apply {
            putString(decrypt(""), name)
        }
        // The enabled flag only picks which of two event names is logged; the bundle is the same
        // either way.
        val eventName = if (enabled) unscramble("") else decrypt("")
        // The cast is unchecked and throws if the property holds anything other than a
        // FirebaseAnalytics, including null; every logging method repeats it.
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(eventName, bundle)
    }

    /**
     * Pure delegation, so this and logEvent2 both log the caller's name as the event name with an
     * empty bundle.
     */
    fun logSimpleEvent(name: String) {
        logEvent2(name)
    }

    /**
     * The !! throws on a null context. The result is typed Any, so callers must cast it back.
     * Firebase reads the session timeout in milliseconds, so 300L means 0.3 seconds.
     */
    fun enableAnalytics(context: Context?): Any {
        return FirebaseAnalytics.getInstance(context!!).apply {
            setAnalyticsCollectionEnabled(true)
            setSessionTimeoutDuration(300L)
        }
    }

    /**
     * Logs no parameters; the only thing that varies is the event name, chosen by enabled.
     */
    fun logBooleanEvent(enabled: Boolean) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle()
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(
            if (enabled) decrypt("") else unscramble(""),
            bundle
        )
    }

    /**
     * The caller's name goes straight to Firebase as the event name, so Firebase's own naming
     * rules apply to it unchanged.
     */
    fun logEvent2(name: String) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle()
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(name, bundle)
    }

    /**
     * Only editorMode, displayMode and text reach the bundle; the two enums are recorded by their
     * constant names, such as the result of editorMode.name.
     */
    fun logModeEvent(
        editorMode: EditorMode,
        displayMode: DisplayMode,
        text: String?,
        a: Int,
        b: Int,
        c: Int,
        d: Int,
        e: Int,
        f: Int,
    ) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle().apply {
            putString("", editorMode.name)
            putString(unscramble(""), displayMode.name)
            // Bundle.putString accepts null, so a null text is stored as a null entry rather than
            // being rejected.
            putString(decrypt(""), text)
        }
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(decrypt(""), bundle)
    }

    /**
     * The operator is recorded by its enum constant name, so renaming a constant changes the
     * logged value.
     */
    fun logEnumEvent(mathOperator: Operator) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle().apply {
            putString(decrypt(""), mathOperator.name)
        }
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(decrypt(""), bundle)
    }

    fun logDefaultEvent() {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle()
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(unscramble(""), bundle)
    }

    fun logNamedEvent(name: String) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle().apply {
            putString(decrypt(""), name)
        }
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(decrypt(""), bundle)
    }

    fun logTypedEvent(event: TypedEvent) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle().apply {
            putString(decrypt(""), event.name)
        }
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(decrypt(""), bundle)
    }

    /**
     * Because the activity is passed in, this works even when ScreenUtils has no activity; the
     * property value is the enum constant's name.
     */
    fun setUserProperty2(activity: CalculatorActivity, property: PropertyValue) {
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.setUserProperty(unscramble(""), property.name)
    }

    /**
     * A null name is stored in the bundle as null, the same way as in logModeEvent.
     */
    fun logParamEvent(name: String?, b: String) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle().apply {
            putString(decrypt(""), name)
            putString(unscramble(""), decrypt(""))
        }
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(decrypt(""), bundle)
    }

    fun logToggleEvent(name: String?, enabled: Boolean) {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return
        val bundle = Bundle().apply {
            putString(decrypt(""), name)
            // The second parameter's value is chosen by enabled; its key is a literal rather than
            // a decoded string.
            putString(
                "",
                if (enabled) "" else ""
            )
        }
        val analytics = activity.firebaseAnalytics as FirebaseAnalytics
        analytics.logEvent(decrypt(""), bundle)
    }
}
