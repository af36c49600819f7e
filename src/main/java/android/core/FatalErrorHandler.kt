/*
 * Shows a dialog with a formatted title and the given details, then ends the process with exit
 * status 1.
 */
package android.core

import android.content.Context

internal class FatalErrorHandler {

	fun showFatalError(context: Context, details: String?) {
		val title: String = AppContext.getInstance().format2(Lookup.unscrambleString("".intern())) + "" + LocaleRegistry.getEmptyKey()
		val ui: FeatureFlags = FeatureFlags.getInstance()
		ui.showDialog(context, title, details)
		System.exit(1)
		throw RuntimeException(Token.decodeText("".intern()))
	}
}
