package android.core

/** A bound value of a rule match (name and node), as some rule checks name it. */
typealias Binding = KeyLookup
