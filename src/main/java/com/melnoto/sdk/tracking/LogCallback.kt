/*
 * A network callback that only writes the response body or the failure to the debug log.
 */
package com.melnoto.sdk.tracking

import android.util.Log
import com.melnoto.sdk.network.Callback

internal class LogCallback : Callback {

    override fun onSuccess(responseString: String?) {
        Log.d("onSuccess", responseString!!)
    }

    override fun onFailure(error: Throwable?) {
        Log.d("onFailure", error.toString())
    }
}
