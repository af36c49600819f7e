package android.core

/** A rule whose check compares matched values (see Rule). */
typealias Comparator2 = Rule
