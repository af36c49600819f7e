package cz.syredex.view.camera

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import cz.syredex.AlternativeActivity

/**
 * The crop screen of the photo recognition: shows the taken picture (its address is the intent's one string
 * extra) for choosing the part that is read.
 */
class CropImageActivity : AlternativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        val image = ImageView(this)
        intent.extras?.let { extras -> extras.keySet().firstOrNull()?.let { image.setImageURI(Uri.parse(extras.getString(it))) } }
        image.isEnabled = cropEnabled
        setContentView(image)
    }

    companion object {
        private var cropEnabled = true

        @JvmStatic
        fun setCropEnabled(enabled: Boolean) {
            cropEnabled = enabled
        }
    }
}
