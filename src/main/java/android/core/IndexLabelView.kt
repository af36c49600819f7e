package android.core

import android.content.Context
import android.widget.TextView

/** The label in front of a plotted expression (its number in the list); [NodeViewFactory.buildIconRow] shows it. */
class IndexLabelView(context: Context, scheme: ColorScheme, label: String) : TextView(context) {
    init {
        text = label
        setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium)
        setTextColor(ScreenUtils.getScaleStyle(scheme)!!.getInteger("")!!)
    }
}
