/*
 * Invalidates the activity's camera view, so Android schedules a redraw of it.
 */
package android.core

import cz.syredex.view.camera.CameraActivity

suspend fun CameraActivity.redrawCamera() {
    val cameraView = cameraView
    with(cameraView) {
        invalidate()
    }
}
