package android.core

/** The log under the name the mode dialog gives it. */
typealias EventLog = Logger
