/*
 * Gets two texts from Cursor.unscrambleText and SignatureKeys.decodeText and passes them, with the
 * given RecognitionActivity, to DialogHelper's scroll dialog.
 */
package android.core

import cz.syredex.view.camera.RecognitionActivity
import kotlinx.coroutines.CoroutineScope

/** Zeigt in der RecognitionActivity einen Dialog an. */
private class ShowCameraHintJob(private val activity: RecognitionActivity) {
    suspend fun runSuspend(scope: CoroutineScope?) {
        val message1 = Cursor.unscrambleText("")
        val message2 = SignatureKeys.decodeText("")
        DialogHelper.getInstance()
            .showScrollDialog(activity, message1, message2)
    }
}
