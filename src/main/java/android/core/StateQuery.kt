package android.core

/**
 * The export actions a result view offers ([ScreenshotShare] for a view's picture): [isReady] shares it,
 * [isActive] copies it to the clipboard; each answers whether the result view stays as it is.
 */
interface StateQuery {
    fun isReady(): Boolean

    val isActive: Boolean
}
