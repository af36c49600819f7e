package android.core

/** A keypad layout's model as the settings presets fill it: [ExpressionGroups] (also [CalcModel]). */
typealias HistoryConfig = ExpressionGroups

// The presets' names for the model's flags, counts, sizes and key lists.
fun ExpressionGroups.setDirected(inverted: Boolean) = setInverted(inverted)

fun ExpressionGroups.setApplied(valid: Boolean) = setValid(valid)

fun ExpressionGroups.setRecorded(active: Boolean) = setActive(active)

fun ExpressionGroups.setCountPrimary(count: Int) = setPrimaryCount(count)

fun ExpressionGroups.setSizePrimary(size: Int) = setPrimarySize(size)

fun ExpressionGroups.setCountSecondary(count: Int) = setSecondaryCount(count)

fun ExpressionGroups.setSizeSecondary(size: Int) = setSecondarySize(size)

fun ExpressionGroups.setTertiaryLists(lists: MutableList<MutableList<CellValue>>?) = setAltPrimaryLists(lists)

fun ExpressionGroups.setTertiarySecondaryLists(lists: MutableList<MutableList<CellValue>>?) = setAltSecondaryLists(lists)
