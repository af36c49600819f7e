/*
 * Shows a dialog that invites the user to help translate the app, and updatingTranslation selects
 * the wording of both its body text and the email. The positive button writes an email body that
 * includes the current locale tag and passes it to LocaleSource to send. The negative button only
 * dismisses the dialog. The companion's reset opens the translation project page through
 * ScreenUtils. updatingTranslation must be set before the dialog is created, because
 * onCreateDialog reads it once to choose the body text.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import cz.syredex.utils.RecognizeImageResult

class TranslationDialog : SafeDialogFragment() {

    /**
     * Selects between wording for updating an existing translation and wording for starting a new
     * one; it is read when the dialog is built and again when the email is written.
     */
    var updatingTranslation: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug.log("")

        val utils = ScreenUtils.instance
        val activity = utils.getCurrentActivity()
        val builder = AlertDialog.Builder(activity)

        val localeText = LocaleText.instance

        builder.setTitle(localeText.format2(NamedValue.decodeString("")))

        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val padding = utils.dpToPx(15f).toInt()
            setPadding(padding, padding, padding, 0)
        }

        val scrollView = ScrollView(activity)
        val textView = ActivityDialogRunner(activity, this, Theme.DEFAULT)

        val bodyKey = if (updatingTranslation) {
            RecognizeImageResult.decodeString("")
        } else {
            NamedValue.decodeString("")
        }

        textView.setText(localeText.format2(bodyKey))

        scrollView.addView(textView)
        container.addView(scrollView)

        builder.setView(container)

        // Buttons
        builder.setPositiveButton(
            localeText.format2(RecognizeImageResult.decodeString(""))
        ) { _, _ ->
            sendTranslationEmail()
        }

        builder.setNegativeButton(
            localeText.format2(NamedValue.decodeString(""))
        ) { _, _ ->
            closeDialog()
        }

        val dialog = builder.create()

        dialog.setOnShowListener { d -> styleDialog(dialog, d) }
        // Dismissal by the back key or by touching outside is turned off, so only the two buttons
        // can close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        return dialog
    }

    // Opens the translation project page
    private fun openWeblate() {
        ScreenUtils.instance.openUrl(
            "https://translate.example/projects/scientific-calculator/application/"
        )
    }

    private fun closeDialog() {
        dismissSafely()
    }

    private fun sendTranslationEmail() {
        val localeUpdater = LocaleSource.instance
        // The current locale tag fills the language line of the email body.
        val langTag = localeUpdater.getLocale()

        val body = if (updatingTranslation) {
            "Hello,\n\nI would like to help with updating the translation of the calculator to my native language.\n\nMy language: $langTag\n\nRegards,\n"
        } else {
            "Hello,\n\nI would like to help with the translation of the calculator into my native language.\n\nMy language: $langTag\n\nRegards,\n"
        }

        // requireActivity throws if the fragment is no longer attached when the button fires.
        localeUpdater.sendEmail(
            requireActivity(),
            RecognizeImageResult.decodeString(""),
            body
        )
    }

    private fun styleDialog(dialog: AlertDialog, dialogInterface: DialogInterface) {
        DialogHelper.instance.tintDialogBackground(dialog)
    }

    companion object {
        /** The link in the dialog's text opens the translation project page. */
        @JvmStatic
        fun reset(dialog: TranslationDialog) = dialog.openWeblate()
    }
}
