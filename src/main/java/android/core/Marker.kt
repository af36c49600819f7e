package android.core

/** The variant the remote configuration (or the build) selects, under the name some files use: DeviceType. */
typealias Marker = DeviceType
