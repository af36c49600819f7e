package android.core

/** The screen a unit-system list (DropdownListAdapter) belongs to; the list asks nothing of it. */
interface HostCallbacks
