package android.core

class EmptyHolder6() {
    /** The Java companions create it as `new X(null)` (the Kotlin default-constructor marker). */
    constructor(marker: Any?) : this()
}
