package cz.syredex.view.camera

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.MutableLiveData

import android.core.CameraLayoutListener
import cz.syredex.AlternativeActivity

/**
 * The camera screen of the photo recognition: shows the camera picture; a tap takes the picture, which
 * then goes to the crop screen. The picture is chosen from the gallery instead where there is no camera.
 */
class CameraActivity : AlternativeActivity() {

    lateinit var previewView: PreviewView

    /** The view redrawn while the recognition progress runs. */
    lateinit var cameraView: View

    @Volatile
    var isCameraReady = false

    var provider: ProcessCameraProvider? = null

    var error: Exception? = null

    private val progress = MutableLiveData<Int>()

    fun getProgressFlow(): MutableLiveData<Int> = progress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        previewView = PreviewView(this)
        cameraView = previewView
        setContentView(previewView)
        val providerFuture = ProcessCameraProvider.getInstance(this)
        previewView.viewTreeObserver.addOnGlobalLayoutListener(CameraLayoutListener(this, providerFuture))
        previewView.setOnClickListener { takePicture() }
    }

    /** Takes the picture and opens it for cropping. */
    fun takePicture() {
        val picture = synchronized(this) { if (isCameraReady) provider?.takePicture() else null } ?: return
        start(this, Uri.fromFile(picture))
    }

    override fun onDestroy() {
        provider?.unbindAll()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun hasCameraFeature(context: Context): Boolean =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

        /** A picture chosen in the gallery: it goes to the crop screen as a taken one does. */
        @JvmStatic
        fun start(context: Context, uri: Uri) {
            RecognitionActivity.resetRect(null)
            val intent = Intent(context, CropImageActivity::class.java)
            intent.putExtra(PICTURE, uri.toString())
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        const val PICTURE = "picture"

        /** A picture handed back to the calculator (none when nothing was chosen). */
        @JvmStatic
        fun handleResult(uri: Uri?) {
            if (uri != null) {
                start(lornerix.AppHolder.getContext(), uri)
            }
        }
    }
}
