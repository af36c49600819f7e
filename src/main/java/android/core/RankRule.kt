package android.core

/** A rule that ranks a match (see Rule). */
typealias RankRule = Rule
