package android.core

/**
 * The editor singleton (the current editor, its mode, lock and service locator) under the name the
 * screens and lists give it: BaseEditor and its companion.
 */
typealias BaseController = BaseEditor
