package android.core

/**
 * Static factory functions
 */
class FactoryHolder {
    fun create(): DetailFragment = DetailFragment()
}
