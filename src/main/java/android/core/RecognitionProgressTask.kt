/*
 * Animates the camera's progress value from 0 to 100 one step at a time, redrawing the camera on
 * the main thread after each step, then opens RecognitionActivity.
 */
package android.core

import android.content.Intent

import cz.syredex.view.camera.CameraActivity
import cz.syredex.view.camera.RecognitionActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecognitionProgressTask(private val activity: CameraActivity) {

    suspend fun runInScope(scope: CoroutineScope) {
        val liveData = activity.getProgressFlow()
        liveData.value = 0
        for (i in 1..100) {
            liveData.value = liveData.value!! + 1
            withContext(Dispatchers.Main) {
                activity.redrawCamera()
            }
            // 100 steps with a 7 ms pause each give roughly 700 ms or more before the next screen
            // starts.
            kotlinx.coroutines.delay(7)
        }
        Intent(activity, RecognitionActivity::class.java).apply {
            activity.startActivity(this)
        }
    }

}
