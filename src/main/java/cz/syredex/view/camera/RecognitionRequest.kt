package cz.syredex.view.camera

import cz.syredex.utils.RecognizeImageResponse
import kotlinx.coroutines.Deferred

/** A request to the recognition server: its answer to come, or (without one) the message why there is none. */
class RecognitionRequest(val deferred: Deferred<RecognizeImageResponse>?, val message: String?)
