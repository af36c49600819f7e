/*
 * Uploads the activity's image in the calling coroutine's context, then switches to the main
 * thread to call showCameraHintIfSetJob on success or recognitionErrorAction on failure.
 */
package android.core

import cz.syredex.utils.RemoteService
import cz.syredex.view.camera.RecognitionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecognitionUploadCoroutine {
    suspend fun execute(activity: RecognitionActivity, allowAds: Boolean) {
        // A null imagePath throws here, before any upload.
        val imagePath = activity.imagePath!!
        if (RemoteService.uploadImage(
                imagePath,
                allowAds
            )
        ) {
            withContext(Dispatchers.Main) {
                activity.showCameraHintIfSetJob()
            }
        } else {
            withContext(Dispatchers.Main) {
                activity.recognitionErrorAction()
            }
        }
    }
}
