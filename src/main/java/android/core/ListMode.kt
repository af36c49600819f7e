package android.core

/** What the memory screen's function list is opened for (DEFAULT, PICK): the memory screen's [DisplayMode]. */
typealias ListMode = DisplayMode
