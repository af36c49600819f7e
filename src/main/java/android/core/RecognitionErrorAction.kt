package android.core

import app.syredex.utils.remoteServiceText
import app.syredex.view.camera.RecognitionActivity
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
