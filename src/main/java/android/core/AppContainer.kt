package android.core

/** The program's settings and session holder, as part of the callers name it: AppSettings2. */
typealias AppContainer = AppSettings2
