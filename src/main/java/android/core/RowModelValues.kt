/*
 * Exposes each RowModel row type code as a read-only instance property; every getter asks RowModel
 * again on each read, and the class keeps no state of its own.
 */
package android.core

class RowModelValues {
    val defaultRowType:Int
        get() = RowModel.defaultRowType();
    val headerRowType:Int
        get() = RowModel.headerRowType();
    val labelRowType:Int
        get() = RowModel.labelRowType();
    val valueRowType:Int
        get() = RowModel.valueRowType();
    val resultRowType:Int
        get() = RowModel.resultRowType();
    val errorRowType:Int
        get() = RowModel.errorRowType();
    val separatorRowType:Int
        get() = RowModel.separatorRowType();
    val emptyRowType:Int
        get() = RowModel.emptyRowType();
    val inputRowType:Int
        get() = RowModel.inputRowType();
    val footerRowType:Int
        get() = RowModel.footerRowType();
}
