package android.core

/** A matrix (grid of cells) of an expression under the name the editors and layouts use. */
typealias Group = CellGrid

val CellGrid.rowCount: Int get() = getRowCount()
