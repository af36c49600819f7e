/*
 * Builds the rating prompt as an AlertDialog whose padded vertical layout, inside a ScrollView,
 * holds a centred title and message. Its negative, neutral and positive buttons run rateNow,
 * remindLater and dismissPermanently, and each of these records the outcome in AppSettings and
 * then dismisses the dialog. All texts and labels pass through AppContext.format2.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ScrollView

class RatingDialogFragment : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val scaler = DensityScaler.instance
        val builder = AlertDialog.Builder(scaler.getCalculatorActivity())
        val activity = scaler.getCalculatorActivity()!!
        val metrics = scaler
        // 15 dp are converted to pixels and truncated, then used on all four sides of the layout
        // and below the title.
        val padding = metrics.dpToPx(15f).toInt()

        val scrollView = ScrollView(activity)
        val layout = android.widget.LinearLayout(activity)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        val params = android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)

        val fmt = AppContext.instance
        // The app name comes from MessageKeys only when the locale registry is enabled with a
        // non-default scope, otherwise from Context3, and is then inserted into the title format.
        val appName = fmt.format2(if (LocaleRegistry.instance.isEnabled() && LocaleRegistry.instance.getScope() !== DeviceType.DEFAULT) MessageKeys.decodeString("") else Context3.decodeString(""))

        val title = android.widget.TextView(activity)
        title.text = fmt.format2(MessageKeys.decodeString(""), appName)
        title.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        title.gravity = android.view.Gravity.CENTER_HORIZONTAL
        title.setPadding(0, 0, 0, padding)
        layout.addView(title, params)

        val message = android.widget.TextView(activity)
        message.text = fmt.format2(Context3.decodeString(""))
        message.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        message.gravity = android.view.Gravity.CENTER_HORIZONTAL
        message.setPadding(0, 0, 0, 0)
        layout.addView(message, params)

        scrollView.addView(layout)
        builder.setView(scrollView)

        builder.setNegativeButton(fmt.format2(MessageKeys.decodeString("")), DialogInterface.OnClickListener { dialog, which -> this.rateNow() })
        builder.setNeutralButton(fmt.format2(Context3.decodeString("")), DialogInterface.OnClickListener { dialog, which -> this.remindLater() })
        builder.setPositiveButton(fmt.format2(MessageKeys.decodeString("")), DialogInterface.OnClickListener { dialog, which -> this.dismissPermanently() })

        val dialog = builder.create()
        // Tinting runs in the show listener, so it is applied only after the dialog built here has
        // been shown.
        dialog.setOnShowListener {
            DialogStyler.instance.tintDialogBackground(dialog)
        }
        return dialog
    }

    /**
     * All content is built in onCreateDialog, so no separate content view is supplied.
     */
    override fun createContentView(): android.view.View? = null

    private fun rateNow() {
        val settings = AppSettings()
        // Works on a freshly loaded settings copy, which is why it is saved here before
        // RatingDialog.markRated is called.
        settings.loadSettings()
        settings.setRatingDone(true)
        settings.setLastRateAppeal(System.currentTimeMillis())
        settings.saveSettings()

        RatingDialog.markRated()

        dismiss()
    }

    private fun remindLater() {
        val activity = DensityScaler.instance.getCalculatorActivity()!!
        // Changes the activity's own settings object, leaving the rating pending with a fresh
        // appeal time, and saves nothing here.
        val settings = activity.appSettings!!
        settings.setRatingDone(false)
        settings.setLastRateAppeal(System.currentTimeMillis())

        dismiss()
    }

    private fun dismissPermanently() {
        val activity = DensityScaler.instance.getCalculatorActivity()!!
        val settings = activity.appSettings!!
        // Marks the rating as done but leaves the last appeal time unchanged.
        settings.setRatingDone(true)

        dismiss()
    }
}
