package android.core

/**
 * An analytics event that [FeatureToggles.logTypedEvent] logs under its name. Nothing in the code logs
 * one, and the code names no event, so the enum has no constants.
 */
enum class TypedEvent
