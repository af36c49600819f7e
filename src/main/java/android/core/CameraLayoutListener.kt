/*
 * Reacts to layout passes of the camera preview. Once the preview has a viewport, it marks the
 * activity ready, unregisters itself so this runs only once, and stores the camera provider taken
 * from the future. Any exception is kept on the activity as its error.
 */
package android.core

import android.view.ViewTreeObserver
import androidx.camera.lifecycle.ProcessCameraProvider
import cz.syredex.view.camera.CameraActivity
import com.google.common.util.concurrent.ListenableFuture

class CameraLayoutListener(private val activity: CameraActivity, private val providerFuture: ListenableFuture<*>) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val activity = activity
        val providerFuture = providerFuture
        // Locks on the activity so the ready flag, provider and error are written together with
        // any other code that synchronizes on the same activity.
        synchronized(activity) {
            if (activity.previewView.viewPort != null) {
                try {
                    activity.isCameraReady = true
                    activity.previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    // get() waits until the future completes; the cast needs it to yield a
                    // ProcessCameraProvider.
                    activity.provider = providerFuture.get() as ProcessCameraProvider
                } catch (e: Exception) {
                    activity.error = e
                }
            }
        }
    }
}
