package android.core

import android.content.Context

/** The chart of a root page's values on the plane: a [PlotView2] with [node]'s results; [NodeViewFactory.buildHgaView] shows it. */
fun RootChartView(context: Context, node: RootValue): PlotView2 =
    PlotView2(context).also { it.setData(node.getPageList()!!) }
