/*
 * Passes the crop on/off switch to CropImageActivity's static setting.
 */
package android.core

import cz.syredex.view.camera.CropImageActivity

class CropImageHelper {

    fun setCropEnabled(enabled: Boolean) {
        CropImageActivity.setCropEnabled(enabled)
    }

}
