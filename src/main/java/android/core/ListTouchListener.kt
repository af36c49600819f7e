package android.core

/** The touch on a conversion page's label (ConversionListFragment), which opens the value for editing: [TouchListener2]. */
typealias ListTouchListener = TouchListener2
