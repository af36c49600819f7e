/*
 * Shows a scrollable dialog on the given recognition activity, titled by a key lookup, with a
 * message formatted from remote service text.
 */
package android.core

import cz.syredex.utils.remoteServiceText
import cz.syredex.view.camera.RecognitionActivity
import kotlinx.coroutines.CoroutineScope

class RecognitionErrorAction(private val activity: RecognitionActivity) {
    fun runInScope(scope: CoroutineScope) {
        DialogStyler.showScrollDialog(
            activity,
            KeyLookup.decodeText(""),
            AppContext.instance.format2(remoteServiceText(""), "")

        )
    }
}
