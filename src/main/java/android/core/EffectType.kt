package android.core

/** The form a page writes its value in, as SwapAction names it: it is [AngleMode] (EntryKind). */
typealias EffectType = AngleMode
