package com.melnoto.sdk.tracking

import android.text.TextUtils
import com.melnoto.sdk.errors.ErrorCode
import com.melnoto.sdk.logging.LogSource
import com.melnoto.sdk.logging.d

/**
 * A single shared instance, reached through instance.
 */
class ErrorLogger private constructor() {
  
    /**
     * Holds the error messages, which should be tracked
     */
    var errors: ArrayList<String>? = null
    
    
    /**
     * Log error from the list using given error code
     */
    @Synchronized
    fun logError(error: ErrorCode) {
        // With no error URLs set, logging is a no-op.
        if (errors == null || errors!!.isEmpty()) {
            return
        }
        
        for (errorUrl in errors!!) {
            // Blank entries are skipped rather than logged.
            if (TextUtils.isEmpty(errorUrl)) {
                continue
            }
            
            // Replace error value macros in the string
            var actualUrl = errorUrl
            if (actualUrl.contains("[ERRORCODE]")) {
                // The macro is replaced by the numeric code of the error, so "e?c=[ERRORCODE]"
                // with code 405 becomes "e?c=405".
                actualUrl = actualUrl.replace("[ERRORCODE]", error.code.toString())
            }
            
            logger.d { actualUrl }
        }
    }

    companion object {
        @JvmStatic
        val instance = ErrorLogger()
        private val logger = LogSource { logTag }

        private val logTag: String
            get() = "ErrorLog"
    }
}
