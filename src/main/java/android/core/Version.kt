package android.core

/** The format version of the saved state, as the readers name it: StreamOptions. */
typealias Version = StreamOptions
