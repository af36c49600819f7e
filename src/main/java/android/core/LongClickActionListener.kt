/*
 * Handles a long press on a grid cell by selecting that cell in the owner grid, but only when
 * enabled and the model is valid.
 */
package android.core

import android.view.View

class LongClickActionListener(
   val enabled: Boolean,
   val owner: ResultGridView,
   val item: VibratingView,
   val key: CellValue,
   val replace: Boolean,
   val row: Int,
   val column: Int
) : View.OnLongClickListener {

   override fun onLongClick(v: View): Boolean {
       if (enabled) {
           val model = ResultGridView.getModel(owner)!!
           if (model.isValid()) {
               ResultGridView.selectCell(owner, item, key, replace, row, column, true)
           }
       }
       // Consumes the press even when nothing gets selected.
       return true
   }
}
