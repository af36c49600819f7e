/*
 * Waits for the pending recognition result in RecognitionActivity.currentResult and reports its
 * outcome to the activity on the UI thread. With no pending deferred, it sets the NO_REQUEST
 * status with the result's message. Otherwise it awaits the deferred and then shows the image id
 * and recognized text. Any Exception thrown by the await goes to the activity's error handler.
 */
package android.core

import cz.syredex.utils.RecognizeImageResponse
import cz.syredex.view.camera.RecognitionActivity

class RecognitionCoroutine(private val activity: RecognitionActivity) {

    suspend fun runSuspend() {
        val result = RecognitionActivity.currentResult?.deferred

        if (result == null) {
            activity.runOnUiThread {
                showResult(activity)
            }
            return
        }

        try {
            // Suspends until the deferred completes; a failed deferred throws here and reaches
            // showError.
            val response = result.await()

            activity.runOnUiThread {
                showResponse(
                    activity,
                    response
                )
            }

        } catch (e: Exception) {
            activity.runOnUiThread {
                showError(activity, e)
            }
        }
    }

    private companion object {
        fun showError(
            activity: RecognitionActivity,
            e: Exception,
        ) {
            activity.handleRecognitionError(e)
        }

        fun showResponse(
            activity: RecognitionActivity,
            response: RecognizeImageResponse,
        ) {
            activity.setImageId(response.imageId)

            activity.showRecognitionResult(
                response.latexText,
                response.ocr
            )
        }

        fun showResult(
            activity: RecognitionActivity,
        ) {
            activity.setStatus(
                RecognitionState.NO_REQUEST,
                null,
                false,
                RecognitionActivity.currentResult?.message
            )
        }
    }
}
