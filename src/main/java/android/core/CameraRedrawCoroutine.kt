package android.core

import app.syredex.view.camera.CameraActivity

suspend fun CameraActivity.redrawCamera() {
    val cameraView = cameraView
    with(cameraView) {
        invalidate()
    }
}
