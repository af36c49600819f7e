package android.core

import app.syredex.view.camera.CropImageActivity

class CropImageHelper {

    fun setCropEnabled(enabled: Boolean) {
        CropImageActivity.setCropEnabled(enabled)
    }

}
