package android.core

/** How a rule pattern binds a matched node (see ReferenceSubtype). */
typealias BindMode = ReferenceSubtype
