package android.core

import android.content.res.Configuration
import android.content.res.Resources

class ConfigHolder() {
    /** The Java companions create it as `new X(null)` (the Kotlin default-constructor marker). */
    constructor(marker: Any?) : this()

    companion object {
        /** The device's screen size class (Configuration.screenLayout): small screens are COMPACT, large and extra large ones LARGE and XLARGE. */
        val currentConfig: LayoutMode
            get() = when (Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
                Configuration.SCREENLAYOUT_SIZE_SMALL -> LayoutMode.COMPACT
                Configuration.SCREENLAYOUT_SIZE_LARGE -> LayoutMode.LARGE
                Configuration.SCREENLAYOUT_SIZE_XLARGE -> LayoutMode.XLARGE
                else -> LayoutMode.STANDARD
            }

        @JvmName("currentConfigOf")
        fun getCurrentConfig(): LayoutMode = currentConfig
    }
}
