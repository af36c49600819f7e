package android.core

/**
 * Provides the default scale value.
 */
class ScaleDefaults {

    /**
     * Returns the scale.
     */
    fun getScale(): Int {
        return ResultListView.dividerColor
    }
}
