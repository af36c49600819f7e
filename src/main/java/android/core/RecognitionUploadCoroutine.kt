package android.core

import app.syredex.utils.RemoteService
import app.syredex.view.camera.RecognitionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecognitionUploadCoroutine {
    suspend fun execute(activity: RecognitionActivity, allowAds: Boolean) {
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
