package android.core

class ArgsHolder() {
    /** The Java companions create it as `new X(null)` (the Kotlin default-constructor marker). */
    constructor(marker: Any?) : this()
}
