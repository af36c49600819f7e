package android.core

/** The bracket style Formatter2 spaces operators by, as its Orientation (the setting holds its position). */
fun AppSettings2.getAngleMode(): Formatter2.Orientation = Formatter2.Orientation.values()[getBracketStyle()]
