package android.core

import android.content.res.Configuration
import android.content.res.Resources

/** The device's screen size class, for MasterDetailActivity and ConversionsActivity (side-by-side panes on large screens). */
object DisplayInfo {
    @JvmStatic
    fun getScreenSize(): ScreenSize =
        when (Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> ScreenSize.SMALL
            Configuration.SCREENLAYOUT_SIZE_LARGE -> ScreenSize.LARGE
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> ScreenSize.XLARGE
            else -> ScreenSize.NORMAL
        }
}
