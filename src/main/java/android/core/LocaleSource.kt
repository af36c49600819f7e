package android.core

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** The app's texts and the language they are shown in, as the translation dialog (TranslationDialog) names them: AppContext. */
typealias LocaleSource = AppContext

/** The language the app's texts are shown in (its tag, e.g. for the translation mail). */
fun AppContext.getLocale(): String = currentLocale().toLanguageTag()

/** Opens a mail to [address] with [body] as its text. */
fun AppContext.sendEmail(activity: Activity, address: String, body: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
    intent.putExtra(Intent.EXTRA_TEXT, body)
    activity.startActivity(intent)
}
