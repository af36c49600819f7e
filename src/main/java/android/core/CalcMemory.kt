package android.core

/** One cell of a keypad layout: its keys, span, note and label: [CellValue]. */
typealias CalcMemory = CellValue
