package android.core

/** The configured policy under the name Formula.getActions compares it with: ExpandPolicy. */
typealias PolicyKind = ExpandPolicy
