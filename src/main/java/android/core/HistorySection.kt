package android.core

/** An evaluation under the name the controller API gives its section. */
typealias HistorySection = History
