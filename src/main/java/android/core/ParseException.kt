package android.core

/** The parse error under the name the record parser uses. */
typealias ParseException = ParseException2
