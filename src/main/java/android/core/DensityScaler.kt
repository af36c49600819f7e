package android.core

/**
 * [ScreenUtils] under the name the theme, keypad and dialog code gives it: the same screen metrics
 * and activities (their state is ScreenUtils' own), reached as `DensityScaler.x`,
 * `DensityScaler.instance.x` or (Java) `DensityScaler.INSTANCE`.
 */
object DensityScaler : ScreenUtils() {
    @JvmField
    val instance: DensityScaler = this

    @JvmField
    val boundary: DensityScaler? = this

    @JvmStatic
    fun getInstance(): DensityScaler = this
}
