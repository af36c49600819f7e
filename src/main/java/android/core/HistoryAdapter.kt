/*
 * Shows a list of history values as rows, newest first, each pairing a counter with a
 * right-aligned HintView of the entry's result. The items property, not the base adapter's own
 * copy, drives getCount and getItem, so setItems refreshes both. Every row is built anew and
 * convertView is never reused.
 */
package android.core

import android.R
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout

internal class HistoryAdapter(val owner: ScrollListView,context: Context?,list: List<ValueHolder2>?):
        ArrayAdapter<ValueHolder2>(context!!,
                    R.layout.simple_list_item_1,
                    list!!
        ) {
    /**
     * The setter is renamed for the JVM because a default setItems(List) setter would clash with
     * the setItems function below.
     */
    @set:JvmName("setItemsValue")
    var items:List<ValueHolder2>? = list

    override fun getItem(position: Int): ValueHolder2 {
        // Position 0 maps to the last element: with 5 items, position 0 reads index 4 and position
        // 4 reads index 0.
        return items!![items!!.size-position-1]
    }
    fun setItems(list:List<ValueHolder2>?){
        clear()
        addAll(list!!)
        items = list
    }
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View  = createRow(position)
    override fun getCount() = items!!.size
    override fun getView(position: Int, convertView: View?, parent: ViewGroup) = createRow(position)

    fun createRow(position: Int): View {
        val instance = DensityScaler.instance
        val activity = instance.calculatorActivity!!
        val cursor= BaseController.mode!!.cursor
        val entry:ValueHolder2 = getItem(position)
        val bottomPadding = instance.dpToPx(15f.toFloat()).toInt()

        val linearLayout = PaddedLayout(activity, owner.variant)
        linearLayout.orientation = 0
        linearLayout.setPadding(0, 0, 0, bottomPadding)

        // The counter counts down from count, so with 5 items the top row is numbered 5, which is
        // that entry's 1-based place in the list.
        val num = count - position
        linearLayout.addView(ScrollListView.createCounter(num, owner.variant, owner.scale))
        val hintView = HintView(activity, owner.variant!!)

        hintView.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
        val payload:CalcPayload = entry.getObjectValue()!!
        hintView.setAlignment(Align.RIGHT)
        hintView.setSourceNode(cursor!!.base)
        val notation = payload.notation
        if(notation != null)
            hintView.setTypeface(notation)
        hintView.setSource(payload.getResult(), false)
        hintView.setScale(owner.scale)
        linearLayout.addView(hintView)
        return linearLayout
    }
}
