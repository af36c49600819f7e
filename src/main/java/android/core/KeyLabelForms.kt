package android.core

// Member forms ExpressionGroups calls to read the text of the keys it lists.

/**
 * The variant the key labels are written in: the locked edition's or the full one's
 * ([AppSettings2.isLocked], as [AppContext.buildLabel] picks the key's label).
 */
fun AppSettings2.getTextFormat(): Boolean = isLocked()

/** The key's label text in that variant ([CellType.keyFor], the label's text key). */
fun CellType.toText(locked: Boolean): String = LocaleText.instance.format(keyFor(locked))
