package android.core

/** A feature of the build ([FeatureFlag]) under the name BaseEditor uses. */
typealias Feature = FeatureFlag
