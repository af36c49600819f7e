package android.core

/** The kind of a reference node as Formatter2 names it: it is [ReferenceType]. */
typealias RuleKind = ReferenceType
