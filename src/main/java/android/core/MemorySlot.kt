package android.core

/** A memory slot of the editors: the snapshot (value, angle unit, flags) that the session keeps per slot. */
typealias MemorySlot = CalculationSnapshot
