package android.core

/**
 * [ScreenUtils] under the name the theme, keypad and dialog code gives it: the same screen metrics
 * and activities, reached as `DensityScaler.x`, `DensityScaler.instance.x` or (Java)
 * `DensityScaler.INSTANCE`.
 */
object DensityScaler : ScreenUtils() {
    @JvmField
    val instance: ScreenUtils = ScreenUtils.instance

    @JvmField
    val boundary: ScreenUtils? = ScreenUtils.instance

    @JvmStatic
    fun getInstance(): ScreenUtils = ScreenUtils.instance
}
