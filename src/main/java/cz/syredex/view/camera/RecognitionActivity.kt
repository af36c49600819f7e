package cz.syredex.view.camera

import android.graphics.RectF
import android.os.Bundle
import android.widget.TextView

import android.core.RecognitionState
import cz.syredex.AlternativeActivity

/**
 * The result screen of the photo recognition: shows the state of the request and then the text the server
 * read from the picture.
 */
class RecognitionActivity : AlternativeActivity() {

    /** The picture sent to the server. */
    var imagePath: String? = null

    private var imageId: String? = null

    private var status: RecognitionState = RecognitionState.NO_REQUEST

    private lateinit var textView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        textView = TextView(this)
        setContentView(textView)
    }

    fun setImageId(id: String?) {
        imageId = id
    }

    fun setStatus(state: RecognitionState, latex: String?, inProgress: Boolean, message: String?) {
        status = state
        textView.text = message ?: latex ?: ""
    }

    fun showRecognitionResult(latex: String?, ocr: String?) {
        setStatus(RecognitionState.RECOGNIZED, latex, false, ocr ?: latex)
    }

    fun handleRecognitionError(e: Exception) {
        setStatus(RecognitionState.FAILED, null, false, e.message)
    }

    fun showCameraHintIfSetJob() {
        setStatus(RecognitionState.UPLOADED, null, true, null)
    }

    fun recognitionErrorAction() {
        setStatus(RecognitionState.FAILED, null, false, null)
    }

    companion object {
        /** The part of the picture that was chosen (null: all of it). */
        @JvmStatic
        var cropRect: RectF? = null
            private set

        @JvmStatic
        var currentResult: RecognitionRequest? = null

        @JvmStatic
        fun resetRect(rect: RectF?) {
            cropRect = rect
        }
    }
}
