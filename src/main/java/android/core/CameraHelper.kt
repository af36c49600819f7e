/*
 * Opens the camera-related screens. It checks a system feature through the package manager and
 * opens the crop screen for a photo. It also registers a content picker whose chosen item opens
 * the camera screen. registerPicker must run first to produce the launcher that launchGallery then
 * fires.
 */
package android.core

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.net.Uri

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import cz.syredex.view.camera.CameraActivity
import cz.syredex.view.camera.CropImageActivity
import cz.syredex.view.camera.RecognitionActivity

class CameraHelper {

    fun hasCameraFeature(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(StringDecoder.decodeXor(""))
    }

    fun openCrop(context: Context, photo: Uri) {
        // Resets the recognition screen's rectangle to null before the crop screen starts.
        RecognitionActivity.resetRect(null as RectF?)
        val intent = Intent(context, CropImageActivity::class.java)
        // The photo travels as its string form in the extra, so the receiving screen has to parse
        // it back into a Uri.
        intent.putExtra("", photo.toString())
        context.startActivity(intent)
    }

    fun launchGallery(launcher: ActivityResultLauncher<String>) {
        launcher.launch(StringDecoder.decodeXor(""))
    }

    fun registerPicker(caller: ActivityResultCaller, context: Context): ActivityResultLauncher<String> {
        // A cancelled pick delivers a null Uri, which is ignored. Otherwise the camera screen
        // starts with the chosen Uri and the context given at registration.
        return caller.registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                CameraActivity.start(context, uri)
            }
        }
    }
}
