package android.core

class CalcException(val payload: ErrorCode) : RuntimeException() {
    companion object
}
