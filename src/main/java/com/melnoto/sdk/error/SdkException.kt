/*
 * Exception that carries an ErrorCode and uses that code's message unless an explicit message is
 * given.
 */
package com.melnoto.sdk.error

class SdkException : Exception {
    val errorCode : ErrorCode

    constructor(errorCode: ErrorCode) : super(errorCode.message) {
        this.errorCode = errorCode
    }

    constructor(errorCode: ErrorCode, message: String?) : super(message) {
        this.errorCode = errorCode
    }
}
