package android.core

/** One row of a keypad layout's cells, as the default layout's builder names it. */
typealias GroupLayout = MutableList<CellValue>
