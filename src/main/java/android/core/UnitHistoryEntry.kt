package android.core

/** One recent conversion: the unit converted from ([category], the group page's entry) and the unit converted to. */
class UnitHistoryEntry(val category: String, val unitName: String)
