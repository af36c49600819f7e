package android.core

/**
 * A value of the analytics user property that [FeatureToggles.setUserProperty2] sets (by its name).
 * Nothing in the code sets one, and the code names no value, so the enum has no constants.
 */
enum class PropertyValue
