package android.core

/** What the memory screen's value list is opened for (SAVE...): the memory screen's [DisplayMode]. */
typealias PickerMode = DisplayMode
