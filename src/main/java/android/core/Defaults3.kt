package android.core

internal class Defaults3() {
    /** The Java companions create it as `new X(null)` (the Kotlin default-constructor marker). */
    constructor(marker: Any?) : this()
}
